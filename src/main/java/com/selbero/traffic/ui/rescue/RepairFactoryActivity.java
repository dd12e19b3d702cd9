/*
 * Shows repair factories for the Order passed in the launch intent and lets the user re-sort them
 * or narrow them to one car brand before picking one. Each sort or brand pick builds a fresh
 * RepairFactoryRequestEntity and sends it through getRepairFactoryList, whose callback replaces
 * factoryEntities and pushes the list into the adapter. The sort and brand popups share the header
 * row and close each other, and both read currentOrderByPostion and currentFilterPosition so a new
 * request keeps the other choice. Brands come from the local carInfo cache or, if that is empty,
 * from the server. Picking a factory or a custom destination returns the child screen's extras as
 * this activity's result and finishes this screen.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetCarBrandInfo;
import com.selbero.traffic.async.GetRepairFactoriesAsnyc;
import com.selbero.traffic.db.XMLDB;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.model.CarModelResponseEntity;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.RepairFactoryEntity;
import com.selbero.traffic.model.RepairFactoryRequestEntity;
import com.selbero.traffic.model.RepairFactoryResponse;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.ui.SearchPlaceActivity;
import com.selbero.traffic.ui.rescue.adapter.FactoryAdapter;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RepairFactoryActivity extends BaseActivity implements View.OnClickListener {
    private ListView factoryLv;
    /**
     * Rows shown in the list. Each successful response replaces this list, and item clicks index
     * it by list position.
     */
    private List<RepairFactoryEntity> factoryEntities = new ArrayList<RepairFactoryEntity>();
    private FactoryAdapter adapter;
    private LinearLayout orderBy;
    private LinearLayout filter;
    private TextView orderByName;
    private TextView filterName;
    private ImageView orderByIcon;
    private ImageView filterIcon;
    private PopupWindow orderByPop;
    private PopupWindow filterPop;
    private List<String> filterSelections = new ArrayList<String>();
    private List<String> orderBySelection = new ArrayList<String>();
    /**
     * Brands offered by the filter popup. getCarBrandsInfo fills it, either at once from the cache
     * or later when the server reply arrives. The shown code only appends to it and never clears
     * it.
     */
    private List<CarBrand> carBrands = new ArrayList<CarBrand>();
    /**
     * Index into orderBySelection of the active sort. It starts at 0, the first label added by
     * initOrderSelections.
     */
    private int currentOrderByPostion = 0;
    /**
     * Active filter row, read by both selection listeners so that a new sort keeps the chosen
     * brand.
     */
    private int currentFilterPosition = 0;
    private RepairFactoryRequestEntity entity;
    private String currentOrderBy;
    private String currentFilter;
    private Order order;
    /**
     * Request codes that onActivityResult uses to tell a reply from the detail screen apart from a
     * reply from the place search.
     */
    private final static int VIEW_FACTORY_DETAILS = 10003;
    private static int SELF_DEFINE_PLACE_ACTION = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_main);
    }

    @Override
    protected void initContentView() {
        setMiddleTitle("维修厂");
        setRightBtnVisible(false);
        setRightTvVisible(true);
        setRightTitle("自定义目的地");
        setRightTvOnClickListener(selfDefineDstListener);
        factoryLv = (ListView) mRoot.findViewById(R.id.repair_factory_main_lv);
        orderBy = (LinearLayout) mRoot.findViewById(R.id.repair_selector_by_default);
        orderBy.setOnClickListener(this);
        orderByName = (TextView) mRoot.findViewById(R.id.repair_factory_order_by);
        filter = (LinearLayout) mRoot.findViewById(R.id.repair_selector_by_filter);
        filter.setOnClickListener(this);
        filterName = (TextView) mRoot.findViewById(R.id.repair_factory_selector_name);
        orderByIcon = (ImageView) mRoot.findViewById(R.id.repair_factory_order_by_icon);
        filterIcon = (ImageView) mRoot.findViewById(R.id.repair_factory_selector_icon);
        // Expects the launching intent to carry a serializable Order under "order". If the intent
        // has no extras, getExtras() returns null and this line throws.
        order = (Order) getIntent().getExtras().get("order");
        entity = new RepairFactoryRequestEntity();
        // The first request sorts by "abc_type" and filters by the brand of the order's car.
        // currentFilterPosition still starts at 0 for later requests.
        entity.order_by = "abc_type";
        entity.main_brand_id = order.car.brand_id;
        getRepairFactoryList(entity);
        getCarBrandsInfo();
        initOrderSelections();
        adapter = new FactoryAdapter(this, factoryEntities, order);
        factoryLv.setAdapter(adapter);
        factoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads from factoryEntities, which the response handler replaces with the list
                // given to the adapter, so the clicked position matches a row of that list.
                bundle.putSerializable("factory", factoryEntities.get(position));
                bundle.putSerializable("order", order);
                IntentUtil.startActivityForResut(RepairFactoryActivity.this, RepairFactoryDetailActivity.class,
                        bundle, VIEW_FACTORY_DETAILS);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View.OnClickListener selfDefineDstListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens place search with no extras. Its reply comes back to onActivityResult under
            // SELF_DEFINE_PLACE_ACTION.
            IntentUtil.startActivityForResut(RepairFactoryActivity.this, SearchPlaceActivity.class, null,
                    SELF_DEFINE_PLACE_ACTION);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.repair_selector_by_default:
            showOrderBy(v);
            break;
        case R.id.repair_selector_by_filter:
            showFilterWindow(v);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled children leave this screen open. Only RESULT_OK replies are passed back to the
        // caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELF_DEFINE_PLACE_ACTION) {
                Intent intent = new Intent();
                intent.putExtra("selfDefine", true);// 标记是自定义目的地
                // Copies every extra the place search returned, so the caller gets them together
                // with the selfDefine flag.
                intent.putExtras(data.getExtras());
                setResult(RESULT_OK, intent);
                finish();
            }
            if (requestCode == VIEW_FACTORY_DETAILS) {
                Intent intent = new Intent();
                // The detail screen's extras are passed on with no selfDefine flag, so only the
                // custom-destination result carries that flag.
                intent.putExtras(data.getExtras());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void getRepairFactoryList(RepairFactoryRequestEntity entity) {
        GetRepairFactoriesAsnyc task = new GetRepairFactoriesAsnyc(this, entity);
        task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                // A progress dialog is shown for every request. onPostExecute dismisses it first,
                // whatever the outcome.
                ProgressDialogUtils.getInstance().show(RepairFactoryActivity.this, "");
            }

            @Override
            public void onPostExecute(String result) {
                ProgressDialogUtils.getInstance().dismiss();
                HttpResult httpResult = ParseUtil.parseResult(result);
                // A code of 0 counts as success. Any other code shows the server's error message
                // in a long toast and leaves the current rows in place.
                if (httpResult.getCode() == 0) {
                    String content = httpResult.getContent();
                    // Empty content on success changes nothing, so the previous rows stay on
                    // screen.
                    if (!TextUtils.isEmpty(content)) {
                        RepairFactoryResponse entity = new Gson().fromJson(content, RepairFactoryResponse.class);
                        // The old list is emptied before the field is pointed at the parsed list,
                        // so anything still holding the previous list sees it empty. The adapter
                        // is then given the new list.
                        factoryEntities.clear();
                        factoryEntities = entity.list;
                        adapter.updateUi(factoryEntities);
                    }
                } else {
                    Toast.makeText(context, httpResult.getError_message(), Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute();
    }

    private void showOrderBy(View view) {
        // A non-null field is taken to mean the sort popup is open, so this tap closes it, resets
        // the header and clears the field instead of opening a second popup.
        if (orderByPop != null) {
            orderByPop.dismiss();
            orderByIcon.setImageResource(R.drawable.icon_arrow_down);
            orderByName.setTextColor(getResources().getColor(R.color.black));
            orderByPop = null;
            return;
        }
        // 当过滤选项打开的时候，就要关闭过滤选项
        if (filterPop != null && filterPop.isShowing()) {
            filterPop.dismiss();
            filterIcon.setImageResource(R.drawable.icon_arrow_down);
            filterName.setTextColor(getResources().getColor(R.color.black));
        }
        // An up arrow and green text mark the sort header as open until a pick or a dismiss resets
        // it.
        orderByIcon.setImageResource(R.drawable.icon_arrow_up);
        orderByName.setTextColor(getResources().getColor(R.color.ec_green));
        DialogUtil.OnSelectListener listener = new DialogUtil.OnSelectListener() {

            @Override
            public void onSelected(int postion) {
                RepairFactoryActivity.this.currentOrderByPostion = postion;
                // The popup closes after a pick, so the next tap opens it again.
                orderByPop = null;
                // The label both names the header and looks up the server key. For example,
                // picking position 1 sends map.get of the second label added in
                // initOrderSelections.
                currentOrderBy = orderBySelection.get(postion);
                orderByIcon.setImageResource(R.drawable.icon_arrow_down);
                orderByName.setText(currentOrderBy);
                RepairFactoryRequestEntity entity = new RepairFactoryRequestEntity();
                entity.order_by = EtrafficConfig.OrderBy.map.get(currentOrderBy);
                // Keeps the brand filter. For example, with filter row 3 active, the new request
                // sends carBrands.get(2).id.
                if (currentFilterPosition != 0) {
                    entity.main_brand_id = carBrands.get(currentFilterPosition - 1).id;
                }
                getRepairFactoryList(entity);
            }
        };
        // The popup is given currentOrderByPostion so it opens on the active sort.
        orderByPop = DialogUtil.showFactoryOrderByWindow(this, view, orderBySelection, currentOrderByPostion, listener);
        orderByPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing the popup, including after a pick, only restores the header's look.
                // The field is cleared in onSelected or by a second tap on the header.
                orderByIcon.setImageResource(R.drawable.icon_arrow_down);
                orderByName.setTextColor(getResources().getColor(R.color.black));
            }
        });
    }

    private void showFilterWindow(View view) {
        // Same toggle as showOrderBy: a non-null filterPop means the filter popup is open, so this
        // tap closes it and clears the field.
        if (filterPop != null) {
            filterPop.dismiss();
            filterIcon.setImageResource(R.drawable.icon_arrow_down);
            filterName.setTextColor(getResources().getColor(R.color.black));
            filterPop = null;
            return;
        }
        // 当排序选项打开的时候，就要关闭排序选项
        if (orderByPop != null && orderByPop.isShowing()) {
            orderByPop.dismiss();
            orderByIcon.setImageResource(R.drawable.icon_arrow_down);
            orderByName.setTextColor(getResources().getColor(R.color.black));
        }
        filterIcon.setImageResource(R.drawable.icon_arrow_up);
        filterName.setTextColor(getResources().getColor(R.color.ec_green));
        DialogUtil.OnSelectListener listener = new DialogUtil.OnSelectListener() {

            @Override
            public void onSelected(int postion) {
                currentFilterPosition = postion;
                filterPop = null;
                // Re-reads the active sort label from its position, so a brand change keeps the
                // current sort order.
                currentOrderBy = orderBySelection.get(currentOrderByPostion);
                filterIcon.setImageResource(R.drawable.icon_arrow_down);
                filterName.setTextColor(getResources().getColor(R.color.black));
                RepairFactoryRequestEntity entity = new RepairFactoryRequestEntity();
                entity.order_by = EtrafficConfig.OrderBy.map.get(currentOrderBy);
                // Position 0 sends no main_brand_id. Row i+1 of the filter is brand i of carBrands.
                if (postion != 0) {
                    entity.main_brand_id = carBrands.get(postion - 1).id;
                }
                getRepairFactoryList(entity);
            }
        };
        // The popup lists carBrands as they are at this moment. Brands still loading from the
        // server are not there yet.
        filterPop = DialogUtil.showFactoryFilterWindow(this, view, carBrands, currentFilterPosition, listener);
        filterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                filterIcon.setImageResource(R.drawable.icon_arrow_down);
                filterName.setTextColor(getResources().getColor(R.color.black));
            }
        });
    }

    private void getCarBrandsInfo() {
        // 先从本地拿取，如果取不到，从服务器获取车标等附加信息
        final Gson gson = new Gson();
        // A non-empty cached carInfo string is parsed at once, and the server is asked only when
        // the cache is empty.
        String localInfo = XMLDB.getInstance(this).getStringValue("carInfo");
        if (!TextUtils.isEmpty(localInfo)) {
            CarModelResponseEntity entity = gson.fromJson(localInfo, CarModelResponseEntity.class);
            carBrands.addAll(entity.brands);
        } else {
            GetCarBrandInfo task = new GetCarBrandInfo(this);
            task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(String result) {
                    HttpResult httpResult = ParseUtil.parseResult(result);
                    XMLDB xmldb = XMLDB.getInstance(RepairFactoryActivity.this);
                    if (httpResult.getCode() == 0) {
                        String content = httpResult.getContent();
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        CarModelResponseEntity entity = gson.fromJson(content, CarModelResponseEntity.class);
                        // The reply is cached only when it is newer. For example, a stored version
                        // of 3 and a reply with version_id 5 overwrite the cache, while equal
                        // versions leave it as it is.
                        long version = xmldb.getLongValue("carInfoVersion");
                        if (version < entity.version_id) {
                            xmldb.saveStringValue("carInfo", content);
                            xmldb.saveLongValue("carInfoVersion", entity.version_id);
                        }
                        // Brands from the reply are added whether or not they were newer than the
                        // cache, so the filter works during this visit either way.
                        carBrands.addAll(entity.brands);
                    }
                }
            });
            task.execute();
        }
    }

    private void initOrderSelections() {
        // The four sort labels, in popup order. Each label is also the key that
        // EtrafficConfig.OrderBy.map turns into the server's order_by value.
        orderBySelection.add("默认排序");
        orderBySelection.add("距离优先");
        orderBySelection.add("评价最高");
        orderBySelection.add("级别优先");
    }
}

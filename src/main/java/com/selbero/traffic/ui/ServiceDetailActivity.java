/*
 * Shows the detail of a finished or ongoing service and lets the user rate either the driver of a
 * trip (rate type "S") or a repair factory (any other type; "R" is the one handled in requests).
 * initData reads the intent extras, picks which section setData shows, then starts an async load:
 * driver info for "S", or the repair order, whose factory fields are shown first. When the order
 * status is "F", the rating bar is locked and queryRateDetails loads the stored rating into it.
 * Star changes pull per-star tag lists from the saved app config into configsList for the grid
 * adapter, and commitRating posts score, text and selected tags, closing the screen on success.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.CommitRatingTask;
import com.selbero.traffic.async.GetPerambulatorLocation;
import com.selbero.traffic.async.GetRepairOrderTask;
import com.selbero.traffic.async.QueryRatingDetailsTask;
import com.selbero.traffic.model.Config;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.RateDetailsEntity;
import com.selbero.traffic.model.RatingRequestEntity;
import com.selbero.traffic.model.RatingResponseEntity;
import com.selbero.traffic.model.RepairOrder;
import com.selbero.traffic.model.RepairOrderResp;
import com.selbero.traffic.ui.rescue.adapter.RateItemAdapter;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.TextUtil;
import com.selbero.traffic.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务人员和救援点评价
 * 
 */
public class ServiceDetailActivity extends BaseActivity {
    private ImageView avatarIv;


    private TextView nameTv;
    private TextView gradeTv;//评分
    private RatingBar gradeRb;
    private TextView orderCountTv;//订单数


    private Button callBtn;


    private RelativeLayout orderContainerRl;//服务员分析父类
    private RelativeLayout repairContainerRl;//维修点父类

    private TextView factoryNameTv;//工厂名字
    private TextView factoryGradeTv;//工厂星级
    private TextView factoryScoreTv;//工厂评分
    private TextView factoryRatingNumTv;//工厂评价人数
    private TextView factoryAddress;//工厂地址
    private Button callFactoryBtn; //工厂电话


    private LinearLayout placeLl;//服务员地名

    private TextView serviceStartedTv;//服务员开始地名
    private TextView serviceEndTv;//服务员结束地名

    private TextView rateObjectTv;//评价对象

    private TextView hasPayedCashTv;
    private TextView viewDetailTv; //查看支付明细
    private RatingBar rateRb;
    private TextView rateContentTv; //评价内容
    private LinearLayout rateContainerLl;
    private MyGridView rateItemGv;
    private RateItemAdapter adapter;

    /**
     * Grade texts from R.array.rate_grade, indexed by whole-star count; index 0 is shown when the
     * rating drops to zero.
     */
    private String[] comments;
    private EditText suggestContentEt;
    private Button commitRateBtn;

    private String rateContent; //内容
    private float rateScore; //评分
    private String rateItems; //选择项
    /**
     * "S" selects the driver path everywhere; the request builders also test for "R" and fill ids
     * from repairOrder.
     */
    private String rateType; //评价类型

    /**
     * Shared tag list: jsonArrayToList clears and refills it on each rating change, and the rating
     * listener then hands it to the adapter.
     */
    private List<Config> configsList = new ArrayList<Config>();
    private long repairId;
    /**
     * Null until getRepairOrder succeeds; for the repair type both queryRateDetails and
     * commitRating read its ids, so neither can run before that load.
     */
    private RepairOrder repairOrder;

    /**
     * Only its amount is read, for the paid-amount text.
     */
    private Order mOrder;
    private OrderItem orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_detail_layout);
    }

    /**
     * Binds every view from mRoot, then calls initData, which writes to those views and must
     * therefore come last.
     */
    @Override
    protected void initContentView() {
        setMiddleTitle("行程详情");
        setRightBtnVisible(false);
        orderContainerRl = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_modifyInfo);
        avatarIv = (ImageView) mRoot.findViewById(R.id.ec_iv_avatar);
        nameTv = (TextView) mRoot.findViewById(R.id.ec_tv_name);
        gradeTv = (TextView) mRoot.findViewById(R.id.ec_rate_grade);
        gradeRb = (RatingBar) mRoot.findViewById(R.id.pb_grade_rb);
        orderCountTv = (TextView) mRoot.findViewById(R.id.ec_order_count);
        callBtn = (Button) mRoot.findViewById(R.id.call_perambulator);

        repairContainerRl = (RelativeLayout) mRoot.findViewById(R.id.repair_order_rating);
        factoryNameTv = (TextView) mRoot.findViewById(R.id.repair_factory_item_name);
        factoryGradeTv = (TextView) mRoot.findViewById(R.id.repair_factory_item_rating);
        factoryScoreTv = (TextView) mRoot.findViewById(R.id.repair_factory_item_score);
        factoryRatingNumTv = (TextView) mRoot.findViewById(R.id.repair_factory_item_rate_num);
        factoryAddress = (TextView) mRoot.findViewById(R.id.factory_address);

        callFactoryBtn = (Button) mRoot.findViewById(R.id.call_factory);

        placeLl = (LinearLayout) mRoot.findViewById(R.id.order_place_container);
        serviceStartedTv = (TextView) mRoot.findViewById(R.id.ec_tv_service_start);
        serviceEndTv = (TextView) mRoot.findViewById(R.id.ec_tv_service_end);


        rateObjectTv = (TextView) mRoot.findViewById(R.id.rate_object);

        hasPayedCashTv = (TextView) mRoot.findViewById(R.id.has_payed_count);
        viewDetailTv = (TextView) mRoot.findViewById(R.id.tv_to_query_pay_detail);
        rateRb = (RatingBar) mRoot.findViewById(R.id.rp_rating_rate);
        rateContentTv = (TextView) mRoot.findViewById(R.id.rate_content);
        rateContainerLl = (LinearLayout) mRoot.findViewById(R.id.rate_container_ll);
        rateItemGv = (MyGridView) mRoot.findViewById(R.id.gv_problem);
        suggestContentEt = (EditText) mRoot.findViewById(R.id.et_suggest);
        commitRateBtn = (Button) mRoot.findViewById(R.id.commit_rating);
        initData();
    }

    private void initData() {
        // Extras keys are "repair_id", "rateType", "order" and "orderItem"; without extras the
        // fields keep their defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            repairId = bundle.getLong("repair_id");
            rateType = bundle.getString("rateType");
            mOrder = (Order) bundle.getSerializable("order");
            orderItem = (OrderItem) bundle.getSerializable("orderItem");
        }
        comments = getResources().getStringArray(R.array.rate_grade);
        hasPayedCashTv.setText(mOrder.amount + "元");
        viewDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看明细
                IntentUtil.redirect(ServiceDetailActivity.this, MyOrderActivity2.class, true, null);
            }
        });
        // The adapter starts empty; tags appear only after a star rating above zero.
        adapter = new RateItemAdapter(this);
        rateItemGv.setAdapter(adapter);
        // This also fires for setRating calls made in code, not only for user taps. Loading an
        // existing rating therefore runs this branch as well, which shows its tags; setRateView
        // then disables the commit button again.
        rateRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 0f) {
                    commitRateBtn.setEnabled(true);
                    commitRateBtn.setBackgroundResource(R.drawable.bg_btn_green);
                    rateContainerLl.setVisibility(View.VISIBLE);
                    Float ratingFloat = new Float(rating);
                    // Fractional ratings are truncated: 3.5 stars gives 3, which picks comments[3]
                    // and the tags stored under Comment.tag.3.
                    int i = ratingFloat.intValue();
                    rateContentTv.setText(comments[i]);
                    initRateItem(i);
                    // The refreshed list is pushed into the adapter, the adapter is set on the
                    // grid again and then notified so the new tags are drawn.
                    adapter.dataChange(configsList);
                    rateItemGv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // A zero rating hides the tag area and resets the text, but leaves the commit
                    // button as it was.
                    rateContainerLl.setVisibility(View.GONE);
                    rateContentTv.setText(comments[0]);
                }
            }
        });
        // Commit stays gray and disabled until the listener sees a rating above zero.
        commitRateBtn.setEnabled(false);
        commitRateBtn.setBackgroundResource(R.drawable.bg_btn_gray);
        commitRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传评论
                commitRating();
            }
        });
        // Section visibility is set before any network call, so the right layout shows while data
        // loads.
        setData();
        if (rateType.equals("S")) {
            //司机
            if (orderItem != null && orderItem.supplier_id != 0) {
                getPerambulator(orderItem.supplier_id);
            }
            // A completed order locks the bar and fetches the stored rating; queryRateDetails
            // unlocks it again if none exists.
            if (orderItem.status.equals("F")) {
                //完成的情况下查询评价详情
                rateRb.setEnabled(false);
                queryRateDetails();
            } else {
                rateRb.setEnabled(true);
            }
            rateObjectTv.setText("评价司机");
        } else {
            //维修点
            //先获取详情
            getRepairOrder(repairId);

            rateObjectTv.setText("评价维修厂");
        }
    }

    // 设置行程的参数
    private void setData() {
        // Shows the driver header and places for "S" with a non-null orderItem, or the factory
        // block otherwise; any exception is only printed.
        try { 
            if (rateType.equals("S")) {
                if (orderItem != null) {
                    orderContainerRl.setVisibility(View.VISIBLE);
                    placeLl.setVisibility(View.VISIBLE);
                    repairContainerRl.setVisibility(View.GONE);
                    serviceStartedTv.setText(TextUtil.getStringContent(orderItem.ext_s1));
                    serviceEndTv.setText(TextUtil.getStringContent(orderItem.ext_s2));

                }
            } else {
                orderContainerRl.setVisibility(View.GONE);
                placeLl.setVisibility(View.GONE);
                repairContainerRl.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示司机信息
    private void setPerambulatorView(final Perambulator perambulator) {
        // The average rating fills both the text and the small rating bar; the count gets the 单
        // suffix, e.g. 12 becomes "12单".
        ImageLoader.getInstance().displayImage(perambulator.getHeader_image_url(), avatarIv);
        nameTv.setText(TextUtil.getStringContent(perambulator.getName()));
        gradeTv.setText(String.valueOf(perambulator.user_rating_avg));//评分
        gradeRb.setRating(perambulator.user_rating_avg);

        orderCountTv.setText(String.valueOf(perambulator.user_rating_count) + "单"); //订单数

        // The click handler keeps this perambulator and reads its phone only when tapped.
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话
                EtrafficConfig.callService(ServiceDetailActivity.this, TextUtil.getStringContent(perambulator.getPhone()));
            }
        }); 


    }

    /**
     * Loads driver info without a progress dialog; only result code 0 with non-empty content is
     * parsed with Gson and shown, other results are ignored and exceptions printed.
     */
    private void getPerambulator(long supplyID) {
        GetPerambulatorLocation task = new GetPerambulatorLocation(context, supplyID);
        task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() { 

            }

            @Override
            public void onPostExecute(String json) {
                try { 
                    //返回一个 http结果models.HttpResult
                    HttpResult result = ParseUtil.parseResult(json);
                    if (result.getCode() == 0) {
                        //获取成功
                        String resultStr = result.getContent();
                        if (!TextUtils.isEmpty(resultStr)) {
                            Gson gson = new Gson();
                            Perambulator perambulator = gson.fromJson(resultStr, Perambulator.class);
                            setPerambulatorView(perambulator);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    private void setRateView(RateDetailsEntity detailsEntity) {
        // setRating also fires the rating listener, which writes the grade text for that star
        // level and enables the commit button. The stored content set on the next line then
        // overwrites the text, so these two steps must stay in this order; the button is disabled
        // again because the order is already rated.
        rateRb.setRating(detailsEntity.score);
        rateContentTv.setText(detailsEntity.content);
        commitRateBtn.setEnabled(false);
        commitRateBtn.setBackgroundResource(R.drawable.bg_btn_gray);
    }

    private void setRepairView(RepairOrder repairOrder) {
        if (repairOrder.company != null) {

        }
    }


    //获取维修单的详细信息
    private void getRepairOrder(long repair_id) {
        GetRepairOrderTask task = new GetRepairOrderTask(repair_id, this);
        task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                // The dialog is hidden as the first step of onPostExecute, before parsing, so a
                // parse failure still closes it.
                showProgressDialog(ServiceDetailActivity.this.context, "");
            }

            @Override
            public void onPostExecute(String json) {
                try {
                    hideProgressDialog();
                    HttpResult result = ParseUtil.parseResult(json);
                    if (result.getCode() == 0) {
                        //获取成功
                        String resultStr = result.getContent();
                        if (!TextUtils.isEmpty(resultStr)) {
                            Gson gson = new Gson();
                            RepairOrderResp response = gson.fromJson(resultStr, RepairOrderResp.class);
                            if (response != null && response.repairOrder != null) {
                                // Stored in the field so the call button and the later rating
                                // calls can use it.
                                repairOrder = response.repairOrder;
                                factoryNameTv.setText(TextUtil.getStringContent(repairOrder.company.name_cn));
                                // Builds the class text from two company fields, e.g. type "A" and
                                // grade "2" give "A级2类".
                                factoryGradeTv.setText(TextUtil.getStringContent(repairOrder.company.abc_type) + "级" + TextUtil.getStringContent(repairOrder.company.abc_grade) + "类");
                                factoryScoreTv.setText(TextUtil.getStringContent(repairOrder.company.user_rating_avg) + "分");
                                factoryRatingNumTv.setText(TextUtil.getStringContent(repairOrder.company.user_rating_count) + "人");
                                // The listener reads repairOrder.company.contract_no from the
                                // field at tap time.
                                callFactoryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //拨打电话
                                        EtrafficConfig.callService(context, TextUtil.getStringContent(repairOrder.company.contract_no));
                                    }
                                });
                                factoryAddress.setText("地址：" + TextUtil.getStringContent(repairOrder.company.address));
                                // Same rule as the driver path: status "F" locks the bar and loads
                                // the stored rating.
                                if (repairOrder.status.equals("F")) {
                                    //完成的情况下查询评价详情
                                    rateRb.setEnabled(false);
                                    queryRateDetails();
                                } else {
                                    rateRb.setEnabled(true); 
                                }

                            }

                        }
                    } else {
                        // On a non-zero code the server message is shown only when it is
                        // non-empty.
                        String errorMessage = result.getError_message();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.show(context, errorMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * Reads the app config JSON saved through SpUtil and loads the tag array under "Comment.tag.N"
     * for N from 1 to 5, e.g. score 4 reads "Comment.tag.4". An empty config, a score outside 1..5
     * or a missing key (JSONException, printed) leaves configsList as it was, so the previous tags
     * stay listed.
     */
    private void initRateItem(int score) {

        try {
            String configJson = SpUtil.getInstance(this).getAppConfig();
            if (!TextUtils.isEmpty(configJson)) {
                JSONObject configObject = new JSONObject(configJson);
                switch (score) {
                    case 1:
                        JSONArray array1 = configObject.getJSONArray("Comment.tag.1");
                        jsonArrayToList(array1);
                        break;

                    case 2:
                        JSONArray array2 = configObject.getJSONArray("Comment.tag.2");
                        jsonArrayToList(array2);
                        break;

                    case 3:
                        JSONArray array3 = configObject.getJSONArray("Comment.tag.3");
                        jsonArrayToList(array3);
                        break;

                    case 4:
                        JSONArray array4 = configObject.getJSONArray("Comment.tag.4");
                        jsonArrayToList(array4);
                        break;

                    case 5:
                        JSONArray array5 = configObject.getJSONArray("Comment.tag.5");
                        jsonArrayToList(array5);
                        break;
                    default:
                        break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void jsonArrayToList(JSONArray array) {
        // Clearing first stops tags from an earlier star level piling up with the new ones.
        this.configsList.clear();
        try {
            // Each element must carry all seven keys; getString throws on a missing one, ending
            // the loop with only the configs parsed so far kept.
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                Config config = new Config();
                config.name_ = object.getString("name_");
                config.desc_ = object.getString("desc_");
                config.domain_ = object.getString("domain_");
                config.id = object.getString("id");
                config.ext_s1 = object.getString("ext_s1");
                config.ext_s2 = object.getString("ext_s2");
                config.PK_ID = object.getString("PK_ID");
                this.configsList.add(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryRateDetails() {
        // For "S" the driver order gives biz, supplier and item ids; for "R" the repair order
        // gives biz and company ids with item id 0; any other type sends only biz_type.
        RatingRequestEntity requestEntity = new RatingRequestEntity();
        requestEntity.biz_type = rateType;
        if (rateType.equals("S")) {
            requestEntity.biz_id = orderItem.id;
            requestEntity.supplier_id = orderItem.supplier_id;
            requestEntity.item_id = orderItem.item_id;
        } else if (rateType.equals("R")) {
            requestEntity.biz_id = repairOrder.id;
            requestEntity.supplier_id = repairOrder.company_id;
            requestEntity.item_id = 0;
        }
        QueryRatingDetailsTask task = new QueryRatingDetailsTask(context, requestEntity);
        task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String json) {
                try {
                    hideProgressDialog();
                    HttpResult result = ParseUtil.parseResult(json);
                    if (result.getCode() == 0) {
                        //获取成功
                        String resultStr = result.getContent();
                        if (!TextUtils.isEmpty(resultStr)) {
                            Gson gson = new Gson();
                            RatingResponseEntity responseEntity = gson.fromJson(resultStr, RatingResponseEntity.class);
                            List<RateDetailsEntity> detailsEntities = responseEntity.list;
                            // An empty or missing list means the order was never rated, so the bar
                            // is unlocked to allow a first rating.
                            if (detailsEntities != null && detailsEntities.size() > 0) {
                                // Only the first stored rating is shown.
                                setRateView(detailsEntities.get(0));
                            } else {
                                rateRb.setEnabled(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    private void commitRating() {
        // Captures the typed suggestion, the star value and the adapter's selected tags into
        // fields before building the request.
        rateContent = suggestContentEt.getText().toString();
        rateScore = rateRb.getRating();
        rateItems = adapter.getSelectItem();
        // A zero score sends nothing; normally unreachable since the button is enabled only above
        // zero.
        if (rateScore != 0) {
            RatingRequestEntity requestEntity = new RatingRequestEntity();
            requestEntity.biz_type = rateType;
            if (rateType.equals("S")) {
                requestEntity.biz_id = orderItem.id;
            } else if (rateType.equals("R")) {
                requestEntity.biz_id = repairOrder.id;
            }
            requestEntity.score = rateScore;
            // With no typed suggestion, the grade text shown for the star level is sent as the
            // content instead.
            if (!TextUtils.isEmpty(rateContent)) {
                requestEntity.content = rateContent;
            } else {
                requestEntity.content = rateContentTv.getText().toString();
            }
            requestEntity.tag_ids = rateItems;
            CommitRatingTask task = new CommitRatingTask(this, requestEntity);
            task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
                @Override
                public void onPreExecute() {
                    showProgressDialog(ServiceDetailActivity.this, "");
                }

                @Override
                public void onPostExecute(String json) {
                    hideProgressDialog();
                    HttpResult result = ParseUtil.parseResult(json);
                    // Code 0 shows the success toast and closes the screen; any other code only
                    // shows the failure toast, keeping the input for another try.
                    if (result.getCode() == 0) {
                        Toast.makeText(ServiceDetailActivity.this, "评论成功！", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ServiceDetailActivity.this, "评论失败！", Toast.LENGTH_LONG).show();
                    }
                }
            });
            task.execute();
        }
    }
}

/*
 * Shows one repair factory's details and its ratings, and lets the user pick that factory and
 * return it to the caller. After the layout is set, initContentView binds the views and calls
 * initData, which reads the "factory" and "order" extras and starts two async requests: one fills
 * the header and introduction through setView, the other fills the rating list through
 * RateListAdapter. Both responses are parsed into an HttpResult and used only when the code is 0
 * and the content is non-empty; any exception during handling is printed and leaves the views as
 * they were. Two header tabs swap the introduction and rating panels through onSelect. The right
 * title "选择" hands the factory back with RESULT_OK and finishes.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetRepairFactoryDetails;
import com.selbero.traffic.async.QueryRatingDetailsTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.RateDetailsEntity;
import com.selbero.traffic.model.RatingRequestEntity;
import com.selbero.traffic.model.RatingResponseEntity;
import com.selbero.traffic.model.RepairFactoryDetails;
import com.selbero.traffic.model.RepairFactoryEntity;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.ui.rescue.adapter.RateListAdapter;
import com.selbero.traffic.util.DistanceUtils;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.TextUtil;

import java.util.List;

/**
 * 维修厂详情
 */
public class RepairFactoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entity from the "factory" extra. Its id keys both requests, and it is the object sent back
     * when the user selects this factory.
     */
    private RepairFactoryEntity factory;

    TextView factoryNameTv;

    TextView factoryDistanceTv;

    TextView factoryScoreTv;

    RatingBar scoreRB;

    TextView rateCountTv;

    TextView introduceTv;

    TextView skilledBrandTv;

    TextView factoryGradeTv;

    TextView factoryPhoneTv;

    TextView factoryAddressTv;

    ListView rateListView;

    TextView factoryIntroduceTv;

    TextView factoryRateTv;

    View introduceSelectedView;

    View rateSelectedView;

    LinearLayout introduceDetailsLl;

    LinearLayout introduceContainerLl;

    LinearLayout rateContainerLl;

    LinearLayout factoryRateLl;

    /**
     * Order from the "order" extra. Its latitude and longitude are the origin for the distance
     * computed in setView.
     */
    private Order order;

    /**
     * Created only when the rating response has at least one entry.
     */
    private RateListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_detail_layout);
    }

    /**
     * Binds views from mRoot and wires the two tab labels to onClick and the right title to
     * rightMenuOnclick. initData runs last because the async callbacks it starts write into these
     * views.
     */
    @Override
    protected void initContentView() {
        setMiddleTitle("维修厂详细");
        setRightBtnVisible(false);
        setRightTvVisible(true);
        setRightTitle("选择");
        setRightTvOnClickListener(rightMenuOnclick);
        factoryNameTv = (TextView) mRoot.findViewById(R.id.rp_factory_name);
        factoryDistanceTv = (TextView) mRoot.findViewById(R.id.rp_factory_distance);
        factoryAddressTv = (TextView) mRoot.findViewById(R.id.factory_address);

        factoryIntroduceTv = (TextView) mRoot.findViewById(R.id.rp_factory_introduce);
        factoryIntroduceTv.setOnClickListener(this);
        factoryRateTv = (TextView) mRoot.findViewById(R.id.rp_factory_rating_detail);
        factoryRateTv.setOnClickListener(this);
        introduceSelectedView = mRoot.findViewById(R.id.rp_factory_detail_selected);
        rateSelectedView = mRoot.findViewById(R.id.rp_factory_rating_detail_selected);

        introduceContainerLl = (LinearLayout) mRoot.findViewById(R.id.introduce_content_container);
        introduceTv = (TextView) mRoot.findViewById(R.id.rp_factory_introduce_content);

        rateContainerLl = (LinearLayout) mRoot.findViewById(R.id.rp_rating_content);
        factoryScoreTv = (TextView) mRoot.findViewById(R.id.rp_factory_rating_score);
        scoreRB = (RatingBar) mRoot.findViewById(R.id.rp_factory_rating_detail_rate);
        rateCountTv = (TextView) mRoot.findViewById(R.id.rp_factory_rating_count);

        introduceDetailsLl = (LinearLayout) mRoot.findViewById(R.id.rp_factory_detail_details);
        skilledBrandTv = (TextView) mRoot.findViewById(R.id.rp_factory_skilled_brand);
        factoryGradeTv = (TextView) mRoot.findViewById(R.id.rp_factory_rate_grade);
        factoryPhoneTv = (TextView) mRoot.findViewById(R.id.rp_factory_phone_number);

        factoryRateLl = (LinearLayout) mRoot.findViewById(R.id.rp_factory_rate_details);
        rateListView = (ListView) mRoot.findViewById(R.id.rp_factory_rate_list);

        initData();

    }

    /**
     * Factory details are requested only when extras exist. getRateList is called either way and
     * reads factory.id, so it expects the "factory" extra to have been set.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            factory = (RepairFactoryEntity) extras.getSerializable("factory");
            order = (Order) extras.getSerializable("order");
            getFactoryDetails(factory.id);
        }
        getRateList();
    }

    /**
     * Fills the header, introduction and rating summary from the details response. It also marks
     * the introduction tab as selected by colouring its label and indicator green, as
     * onSelect("I") does. The rating tab's views are left in their layout state.
     */
    private void setView(RepairFactoryDetails factoryDetails) {
        factoryNameTv.setText(factoryDetails.name_cn);

        // If either coordinate is missing, the distance falls back to "0.50" and is shown as
        // "0.50km".
        String distance = "0.50";
        if (!TextUtils.isEmpty(factoryDetails.latitude) && !TextUtils.isEmpty(factoryDetails.longitude)) {
            // Order coordinates go first and factory coordinates second. The returned string is
            // in kilometres.
            distance = DistanceUtils.getDistance(
                    order.getLatitude(),
                    order.getLongitude(),
                    Double.valueOf(factoryDetails.latitude),
                    Double.valueOf(factoryDetails.longitude));
        }
        factoryDistanceTv.setText(distance + "km");
        factoryAddressTv.setText("地址：" + TextUtil.getStringContent(factoryDetails.address));

        introduceContainerLl.setVisibility(View.VISIBLE);
        introduceTv.setText(TextUtil.getStringContent(factoryDetails.company_desc));
        introduceTv.setVisibility(View.VISIBLE);

        factoryIntroduceTv.setTextColor(getResources().getColor(R.color.ec_green));
        introduceSelectedView.setBackgroundColor(getResources().getColor(R.color.ec_green));

        // The average is shown with the suffix "分", so "4.5" is displayed as "4.5分".
        factoryScoreTv.setText(TextUtil.getStringContent(factoryDetails.user_rating_avg) + "分");
        // A null or empty average (no ratings yet) leaves the bar empty. Float.valueOf throws on a
        // non-numeric one; the exception leaves setView early and is caught in onPostExecute, so
        // the fields set below stay unset.
        if (!TextUtils.isEmpty(factoryDetails.user_rating_avg)) {
            scoreRB.setRating(Float.valueOf(factoryDetails.user_rating_avg));
        }
        // Disabled so the bar only displays the average and cannot be changed by touch.
        scoreRB.setEnabled(false);
        // A count of "12" is displayed as "共12人评价".
        rateCountTv.setText("共" + TextUtil.getStringContent(factoryDetails.user_rating_count) + "人评价");

        introduceDetailsLl.setVisibility(View.VISIBLE);
        skilledBrandTv.setText(TextUtil.getStringContent(factoryDetails.main_business_name));
        // Joins type and grade with "级" and "等", so "A" and "1" give "A级1等".
        factoryGradeTv.setText(TextUtil.getStringContent(factoryDetails.abc_type) + "级" + TextUtil.getStringContent(factoryDetails.abc_grade) + "等");
        // addressContact is dereferenced directly. If it is null, the NullPointerException ends
        // setView here and is caught in the details callback.
        factoryPhoneTv.setText(TextUtil.getStringContent(factoryDetails.addressContact.phone));

    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the two tab labels use this listener. Any other id falls through the switch and
        // does nothing.
        switch (vId) {
            case R.id.rp_factory_introduce:
                onSelect("I");
                break;
            case R.id.rp_factory_rating_detail:
                onSelect("R");
                break;
        }
    }

    // 头部标签选中事件
    private void onSelect(String tag) {
        // "I" shows both introduction panels and hides both rating panels; "R" does the reverse.
        // The active label and indicator turn green, the inactive label black, and its indicator
        // gray. Any other tag changes nothing.
        if (tag.equals("I")) {
            // 企业介绍
            factoryIntroduceTv.setTextColor(getResources().getColor(R.color.ec_green));
            introduceSelectedView.setBackgroundColor(getResources().getColor(R.color.ec_green));
            introduceDetailsLl.setVisibility(View.VISIBLE);
            introduceContainerLl.setVisibility(View.VISIBLE);
            factoryRateTv.setTextColor(getResources().getColor(R.color.black));
            rateSelectedView.setBackgroundColor(getResources().getColor(R.color.ec_gray));
            rateContainerLl.setVisibility(View.GONE);
            factoryRateLl.setVisibility(View.GONE);
        } else if (tag.equals("R")) {
            //评论列表
            factoryIntroduceTv.setTextColor(getResources().getColor(R.color.black));
            introduceSelectedView.setBackgroundColor(getResources().getColor(R.color.ec_gray));
            introduceDetailsLl.setVisibility(View.GONE);
            introduceContainerLl.setVisibility(View.GONE);
            factoryRateTv.setTextColor(getResources().getColor(R.color.ec_green));
            rateSelectedView.setBackgroundColor(getResources().getColor(R.color.ec_green));
            rateContainerLl.setVisibility(View.VISIBLE);
            factoryRateLl.setVisibility(View.VISIBLE);
        }
    }

    // 获取维修厂信息
    private void getFactoryDetails(long id) {
        // Runs the details request for the given factory id. A progress dialog is shown before it
        // starts and hidden when the result arrives.
        GetRepairFactoryDetails getRepairFactoryDetails = new GetRepairFactoryDetails(RepairFactoryDetailActivity.this, id);
        getRepairFactoryDetails.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // Hidden first, inside the try, so the dialog closes even when parsing or
                    // setView throws.
                    hideProgressDialog();
                    HttpResult httpResult = ParseUtil.parseResult(result);
                    // A non-zero code, empty content or a null parse result skips setView, leaving
                    // the layout's default texts.
                    if (httpResult.getCode() == 0) {
                        String content = httpResult.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            Gson gson = new Gson();
                            RepairFactoryDetails factoryDetails = gson.fromJson(content, RepairFactoryDetails.class);
                            if (factoryDetails != null) {
                                setView(factoryDetails);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getRepairFactoryDetails.execute();


    }

    /**
     * Requests ratings with supplier_id set to the factory's id and biz_type "R". factory must be
     * non-null here.
     */
    private void getRateList() {
        RatingRequestEntity requestEntity = new RatingRequestEntity();
        requestEntity.supplier_id = factory.id;
        requestEntity.biz_type = "R";
        QueryRatingDetailsTask ratingDetailsTask = new QueryRatingDetailsTask(context, requestEntity);
        ratingDetailsTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // Hidden before parsing so a failed parse cannot leave the dialog open.
                    hideProgressDialog();
                    HttpResult httpResult = ParseUtil.parseResult(result);
                    if (httpResult.getCode() == 0) {
                        String content = httpResult.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            Gson gson = new Gson();
                            RatingResponseEntity ratingResponseEntity = gson.fromJson(content, RatingResponseEntity.class);
                            List<RateDetailsEntity> list = ratingResponseEntity.list;
                            // A null or empty list hides the rating details block instead of
                            // showing an empty ListView.
                            if (list != null && list.size() > 0) {
                                adapter = new RateListAdapter(context, list);
                                rateListView.setAdapter(adapter);
                            } else {
                                factoryRateLl.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ratingDetailsTask.execute();

    }

    /**
     * Puts the same factory object received in the extras back under the same "factory" key and
     * returns it with RESULT_OK.
     */
    private View.OnClickListener rightMenuOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putSerializable("factory", factory);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}

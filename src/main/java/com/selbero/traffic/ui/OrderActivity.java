/*
 * Lists the current user's orders and opens the matching detail screen on tap. onCreate and the
 * right title-bar button both request all orders for the user stored in SpUtil; the Gson-parsed
 * list replaces mOrders and is pushed to the adapter, and setUIInfo switches between the list and
 * the empty view. onItemClick indexes mOrders by position, so mOrders must stay the list the
 * adapter shows.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.adapter.OrderAdapter;
import com.selbero.traffic.async.GetAllOrderAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderList;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 订单列表页面
 */
public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = OrderActivity.class.getSimpleName();
    ListView ik_lv_order;
    RelativeLayout ec_rl_empty;
    OrderAdapter mOrderAdapter;
    /**
     * Starts as the empty list given to the adapter; each non-empty server list replaces it and is
     * handed to the adapter, so row positions match indexes here.
     */
    private List<Order> mOrders = new ArrayList<Order>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_order);
        getAllOrder();
    }

    @Override
    protected void initContentView() {
        setMiddleTitle("出险报案记录");

        ec_rl_empty = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_empty);
        ik_lv_order = (ListView) mRoot.findViewById(R.id.ik_lv_order);
        mOrderAdapter = new OrderAdapter(context, mOrders);
        ik_lv_order.setAdapter(mOrderAdapter);
        ik_lv_order.setOnItemClickListener(this);

        mBtnMenu.setVisibility(View.VISIBLE);
        // Shows the list and hides the empty view until the first response decides.
        initUiInfo();
    }

    @Override
    protected void onRightBtnClicked() {
        getAllOrder();
    }

    /**
     * 获取所有订单
     */
    private void getAllOrder() {
        User mUser = SpUtil.getInstance(context).getUser();
        // With no stored user no request is sent and the list keeps its initial state.
        if (mUser != null) {
            newGetOrderAsyncTask().execute(TAG, mUser.getId(), 0);
        }
    }

    private void initUiInfo() {
        ik_lv_order.setVisibility(View.VISIBLE);
        ec_rl_empty.setVisibility(View.GONE);
    }

    private void setUIInfo(List<Order> mOrderList) {
        // Null or empty shows the empty view in place of the list.
        if (mOrderList == null || mOrderList.size() <= 0) {
            ik_lv_order.setVisibility(View.GONE);
            ec_rl_empty.setVisibility(View.VISIBLE);
        } else {
            ik_lv_order.setVisibility(View.VISIBLE);
            ec_rl_empty.setVisibility(View.GONE);

        }
    }

    private GetAllOrderAsyncTask newGetOrderAsyncTask() {
        GetAllOrderAsyncTask asyncTask = new GetAllOrderAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();
                HttpResult httpResult = ParseUtil.parseResult(result);
                if (httpResult.getCode() == 0) {
                    Gson gson = new Gson();
                    OrderList mOrderList = gson.fromJson(
                            httpResult.getContent(), OrderList.class);

                    // An empty or missing list keeps mOrders and the adapter unchanged, so after a
                    // refresh the earlier rows stay and the empty view appears only if there were
                    // none before.
                    if (mOrderList != null && mOrderList.getOrders().size() > 0) {
                        mOrders = mOrderList.getOrders();
                        mOrderAdapter.changeList(mOrders);
                    }
                    setUIInfo(mOrders);
                } else {
                    String msg = httpResult.getError_message();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context, msg);
                    }
                }
            }
        });
        return asyncTask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Order mOrder = mOrders.get(position);
        // Waiting-for-confirmation, waiting-for-survey and failed orders open MyOrderActivity;
        // every other state, including Cancelled, opens MyOrderActivity2. The id is stored as a
        // boxed Long, which MyOrderActivity reads back with getLong.
        if (mOrder.getState().equals("WaitingConfirm")
                || mOrder.getState().equals("WaitingPerambulate")
                || mOrder.getState().equals("Failured")) {
            //等待确认，服务未成功，将跳转到自营陪驾员信息显示页面
            //等待查勘，即等待查勘员上岗
            Bundle bundle = new Bundle();
            bundle.putSerializable("order_id", mOrder.getId());
            IntentUtil.redirect(context, MyOrderActivity.class, false, bundle);
        } else {
            //其他状态跳转到服务过程提醒页面
            Bundle bundle = new Bundle();
            bundle.putSerializable("order_id", mOrder.getId());
            IntentUtil.redirect(context, MyOrderActivity2.class, false, bundle);
        }
    }
}

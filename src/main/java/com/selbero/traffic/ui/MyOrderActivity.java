/*
 * Shows one order: its number, state and contact on labels, and its position on a Baidu map.
 * onResume reads order_id from the intent and fetches the order detail; the answer is parsed with
 * Gson into mOrder and passed to setData, which fills the views and branches on the state. For
 * WaitingPerambulate it plans a driving route from the perambulator to the order and starts a
 * polling loop: getPerambulatorLocation fetches the current position, marks it on the map, and
 * posts a handler message that calls it again five seconds later. States not handled here hand
 * over to MyOrderActivity2 and close this screen, and a successful cancel also closes it.
 */
package com.selbero.traffic.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.CancelOrderAsyncTask;
import com.selbero.traffic.async.GetOrderDetailAsyncTask;
import com.selbero.traffic.async.GetPerambulatorLocation;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderDetail;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.ParseUtil;

public class MyOrderActivity extends BaseThemeActivity implements View.OnClickListener {
    private static final String TAG = MyOrderActivity.class.getSimpleName();
    /**
     * Message code for the polling loop. It is queued again after each location response while
     * the screen is not closing.
     */
    private static final int GET_PERAMBULATOR_LOCATION = 1;
    MapView bmapView;
    TextView ec_tv_orderNum, ec_tv_state, ec_tv_pbInfo, ec_tv_pbState;
    Button ec_btn_cancel;
    ImageView ik_btn_back, ik_btn_refresh;
    LinearLayout ny_ll_call;
    /**
     * Set in initView from bmapView and used by every map call below, so initView must run before
     * setData, addTagToMap or the route listener touch the map.
     */
    BaiduMap mBaiduMap = null;
    /**
     * Filled from the intent on each onResume; it stays 0 until then, and the refresh button sends
     * whatever value it holds.
     */
    private long order_id = 0;
    /**
     * Replaced by each successful detail response; cancelOrder, the route listener and the polling
     * task all read it, and polling reads its perambulator id, so polling starts only from setData
     * after this is set.
     */
    private Order mOrder;
    /**
     * Last route duration reported by the driving search; it is only formatted into the arrival
     * popup.
     */
    private int duration;
    /**
     * At most one live search: showRouteLine destroys the previous instance before making a new
     * one, and onDestroy destroys the last one.
     */
    RoutePlanSearch mSearch;
    /**
     * Created on the activity's thread, so its messages and the location requests they trigger run
     * on the main looper; queued messages are removed in onDestroy, after a successful cancel, on
     * handover and before each re-post.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PERAMBULATOR_LOCATION:
                    // 获得陪驾员的坐标
                    getPerambulatorLocation();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_my_order);
        initView();
    }

    /**
     * Binds views and click listeners; the map and its location layer must exist before any order
     * data arrives, because setData and addTagToMap write to that layer.
     */
    private void initView() {
        ik_btn_back = (ImageView) findViewById(R.id.ik_btn_back);
        ik_btn_back.setOnClickListener(this);
        ik_btn_refresh = (ImageView) findViewById(R.id.ik_btn_refresh);
        ik_btn_refresh.setOnClickListener(this);
        ec_btn_cancel = (Button) findViewById(R.id.ec_btn_cancel);
        ec_btn_cancel.setOnClickListener(this);
        ec_tv_orderNum = (TextView) findViewById(R.id.ec_tv_orderNum);
        ec_tv_state = (TextView) findViewById(R.id.ec_tv_state);
        ec_tv_pbState = (TextView) findViewById(R.id.ec_tv_pbState);
        ec_tv_pbInfo = (TextView) findViewById(R.id.ec_tv_pbInfo);
        ny_ll_call = (LinearLayout) findViewById(R.id.ny_ll_call);
        ny_ll_call.setOnClickListener(this);
        //获取地图控件引用
        bmapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = bmapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
    }

    /**
     * Assumes the launching intent has extras; a missing bundle throws here. OrderActivity stores
     * the id with putSerializable, and the boxed Long it stores is read back by getLong.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        order_id = bundle.getLong("order_id");
    }

    /**
     * Fills labels and the map from one order; a null order leaves everything as it was. It runs
     * after every detail fetch, so it may run many times on the same screen.
     */
    private void setData(final Order mOrder) {
        if (mOrder != null) {
            ec_tv_orderNum.setText(mOrder.getDisplay_id());
            Perambulator mPerambulator = mOrder.getPerambulator();
            // With no assigned perambulator the call row falls back to a fixed service line; the
            // row's tag holds the number that onClick passes to the dialer dialog.
            if (mPerambulator == null) {
                ec_tv_pbInfo.setText("E车险（400-000-0000）");
                ny_ll_call.setTag("4000000000");
            } else {
                ec_tv_pbInfo.setText(mPerambulator.getName() + "（" + mPerambulator.getPhone() + "）");
                ny_ll_call.setTag(mPerambulator.getPhone());
            }
            // Both texts stay empty when the state is empty or when the screen hands over to
            // MyOrderActivity2, so the labels below are cleared in those cases.
            String stateStr = "";
            String stateStrLong = "";
            if (!TextUtils.isEmpty(mOrder.getState())) {
                // Waiting for confirmation and failed service show the same contacting text; no
                // route is drawn and no polling starts for them.
                if (mOrder.getState().equals("WaitingConfirm")
                        || mOrder.getState().equals("Failured")) {
                    //等待确认或服务未成功
                    stateStr = "联络中";
                    stateStrLong = "正在为您联络查勘员";
                } else if (mOrder.getState().equals("WaitingPerambulate")) {
                    //等待查勘
                    stateStr = "等待查勘";
                    stateStrLong = "查勘员正在火速赶往您的位置";
                    // 规划陪驾员到报案位置的驾车路线
                    showRouteLine(mPerambulator.getLatitude(), mPerambulator.getLongitude(),
                            mOrder.getLatitude(), mOrder.getLongitude());
                    //获取火速赶往位置的陪驾员坐标
                    getPerambulatorLocation();
                    //获取陪驾员信息
                    Perambulator perambulator = mOrder.getPerambulator();
                    // Each pass through this branch (every onResume or refresh) plans a new route
                    // and starts another location request. The marker placed here is overwritten
                    // by the order position set further down, until the first poll answer moves it
                    // back to the perambulator.
                    addTagToMap(perambulator.getLatitude(), perambulator.getLongitude());
                } else if (mOrder.getState().equals("Cancelled")) {
                    //取消
                    stateStr = "联络中";
                    // A cancelled order shows the same contacting text as a pending one and stays
                    // on this screen.
                    stateStrLong = "正在为您联络查勘员";
                } else {
                    //已经成功确认,查勘等跳转到陪驾员信息显示页
                    Bundle bundle = new Bundle();
                    // Any other non-empty state opens MyOrderActivity2 with the same order id and
                    // finishes; the poll message is removed so the handler does not keep
                    // requesting after the handover.
                    bundle.putLong("order_id", mOrder.getId());
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(context, MyOrderActivity2.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    handler.removeMessages(GET_PERAMBULATOR_LOCATION);
                    finish();
                }
            }
            ec_tv_pbState.setText(stateStrLong);
            ec_tv_state.setText(stateStr);

            // 设置定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0)
                    .latitude(mOrder.getLatitude())
                    .longitude(mOrder.getLongitude())
                    .build();
            // The location layer shows a single point; here it is the order position, drawn with
            // the my-location icon configured below.
            mBaiduMap.setMyLocationData(locData);

            // 设置缩放比例,更新地图
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(13.0f);
            // Zoom and centring are two separate animations: the zoom to level 13 is issued first
            // and the move to the order position at the end.
            mBaiduMap.animateMapStatus(mapStatusUpdate);
            // 设置定位图标
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_my_location);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            // 添加 " 我的位置 " 点击弹出窗口
            mBaiduMap
                    .setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
                        @Override
                        public boolean onMyLocationClick() {
                            // The popup is anchored at the order position with the map_my_location
                            // text, not at the perambulator even when the layer shows one.
                            EtrafficConfig.showPopMyLocation(context, mBaiduMap,
                                    mOrder.getLatitude(), mOrder.getLongitude(),
                                    getResources().getString(R.string.map_my_location));
                            return false;
                        }
                    });
            LatLng ll = new LatLng(mOrder.getLatitude(), mOrder.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 在地图上标记陪驾员位置
     */
    private void addTagToMap(double latitude, double longitude) {
        // 设置定位数据
        MyLocationData locData = new MyLocationData.Builder()
                         //此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0)
                .latitude(latitude)
                .longitude(longitude)
                .build();
        // Moves the single location-layer point to the given coordinates and switches it to the
        // perambulator icon, so this layer no longer shows the order position until setData runs
        // again.
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_pb_blue);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
    }

    /**
     * Plans a driving route from the first point to the second; the answer arrives later in
     * listener, not in this method.
     */
    private void showRouteLine(double startLatitude, double startLongitude,
                               double endLatitude, double endLongitude) {
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(listener);
        PlanNode stNode = PlanNode.withLocation(new LatLng(startLatitude, startLongitude));
        PlanNode endNode = PlanNode.withLocation(new LatLng(endLatitude, endLongitude));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(endNode));
    }

    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
        }

        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        // Any error or a null result shows a not-found toast and returns, so only an error-free
        // result reaches the overlay code below.
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MyOrderActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Draws only the first route line returned, lets its markers take map marker
                // clicks and zooms to fit the route.
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                DrivingRouteLine line = result.getRouteLines().get(0);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
                // The duration is inserted as plain text into pc_remind_arrive_info; for example
                // 900 becomes "900", and the popup is placed at the order position.
                duration = line.getDuration();
                //弹窗到达的时间: the popup sits on the order position once the route is timed
                String arriveDuration = String.format(
                        getResources().getString(R.string.pc_remind_arrive_info),
                        String.valueOf(duration));
                EtrafficConfig.showPopMyLocation(context, mBaiduMap, mOrder.getLatitude(),
                        mOrder.getLongitude(), arriveDuration);
            }
        }
    };

    /**
     * Adds nothing to DrivingRouteOverlay, so the base class's drawing and marker handling are
     * used as they are.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
    }

    /**
     * 判断不能取消是否是由于客服换人
     *
     * @param mPerambulator 查勘员信息
     */
    private void showCancelByCustomerServiceDlg(final Perambulator mPerambulator) {
        // Asks whether to accept a replacement perambulator: confirm only closes the dialog, while
        // cancel finishes the screen and sends the cancel request for mOrder.
        AlertDialog builder = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("请求的查勘员目前正忙，客服已为你更换为查勘员：" + mPerambulator.getName() + "是否接受？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        cancelOrder();

                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ik_btn_back:
                // 返回
                finish();
                break;
            case R.id.ik_btn_refresh:
                // 刷新获取订单详情
                getOrderDetail(order_id);
                break;
            case R.id.ec_btn_cancel:
                // 取消
                cancelOrder();
                break;
            case R.id.ny_ll_call:
                // 打开拨号界面
                String phone = (String) ny_ll_call.getTag();
                if (!TextUtils.isEmpty(phone)) {
                    DialogUtil.showContactServiceDlg(context, phone);
                }
                break;
            default:
                break;
        }
    }

    private void cancelOrder() {
        // Without a loaded order nothing is sent; the id comes from the last detail response.
        if (mOrder != null) {
            newCancelOrderAsyncTask().execute(TAG, mOrder.getId());
        }
    }

    private CancelOrderAsyncTask newCancelOrderAsyncTask() {
        CancelOrderAsyncTask asyncTask = new CancelOrderAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();
                HttpResult httpResult = ParseUtil.parseResult(result);
                // Code 0 means success: a toast, the poll stops and the screen closes. Any other
                // code shows the server message only when it is non-empty.
                if (httpResult.getCode() == 0) {
                    ToastUtil.show(context, "取消成功");
                    handler.removeMessages(GET_PERAMBULATOR_LOCATION);
                    finish();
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

    private void getOrderDetail(long order_id) {

        newGetOrderDetailAsyncTask().execute(TAG, order_id);
    }

    private GetOrderDetailAsyncTask newGetOrderDetailAsyncTask() {
        GetOrderDetailAsyncTask asyncTask = new GetOrderDetailAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();
                HttpResult httpResult = ParseUtil.parseResult(result);
                // A successful response with empty content leaves mOrder and the views unchanged.
                if (httpResult.getCode() == 0) {
                    if (!TextUtils.isEmpty(httpResult.getContent())) {
                        Gson gson = new Gson();
                        OrderDetail mOrderDetail = gson.fromJson(httpResult.getContent(),
                                OrderDetail.class);
                        if (mOrderDetail != null) {
                            mOrder = mOrderDetail.getOrder();
                            setData(mOrder);
                        }
                    }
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

    /**
     * 获得陪驾员的坐标
     */
    private void getPerambulatorLocation() {
        // Reads the perambulator id from mOrder, so this must only run after a detail response
        // with an assigned perambulator; setData's waiting branch and the handler message are its
        // callers.
        GetPerambulatorLocation task = new GetPerambulatorLocation(context, mOrder.getPerambulator().getId());
        task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String result) {
                // A failed or unreadable answer only skips this position; the next poll is queued
                // all the same, unless the screen is closing.
                try {
                    HttpResult httpResult = ParseUtil.parseResult(result);
                    if (httpResult.getCode() == 0) {
                        String content = httpResult.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            Gson gson = new Gson();
                            Perambulator perambulator = gson.fromJson(content, Perambulator.class);
                            addTagToMap(perambulator.getLatitude(), perambulator.getLongitude());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isFinishing turns true after finish(), which ends the loop. Removing first keeps
                // a single queued message even when several requests are in flight, so with 5000
                // ms the marker moves at most every five seconds plus request time.
                if (!isFinishing()) {
                    handler.removeMessages(GET_PERAMBULATOR_LOCATION);
                    handler.sendEmptyMessageDelayed(GET_PERAMBULATOR_LOCATION, 5000);
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onPause() {
        // The MapView is given the activity's pause, resume and destroy calls as the Baidu map SDK
        // requires.
        bmapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume()...");
        bmapView.onResume();
        super.onResume();
        // Each resume re-reads the id and refetches the detail, so coming back to this screen
        // refreshes the order and may start another route search and location request.
        getIntentData();
        getOrderDetail(order_id);
    }

    @Override
    protected void onDestroy() {
        // Destroys the search, drops any queued poll, then the map view; a request still in flight
        // can answer afterwards, but isFinishing keeps it from queueing another.
        if (mSearch != null) {
            mSearch.destroy();
        }
        handler.removeMessages(GET_PERAMBULATOR_LOCATION);
        // 退出时销毁地图
        bmapView.onDestroy();
        super.onDestroy();
    }
}

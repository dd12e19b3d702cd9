/*
 * Holds app-wide constants and a few static helpers. The constants are request codes, status and
 * type codes, sort keys and broadcast names. The helpers greet users, place phone calls, build
 * order numbers, show a map info window and give the camera folder path. Adapters compare server
 * fields against the string codes grouped in the nested classes; OrderAdapter, for example,
 * matches order states against OrderState and order types against OrderType. The helpers keep no
 * state, so each call stands alone.
 */
package com.selbero.traffic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取各种配置的类
 *
 */
public class EtrafficConfig {

    public static final int REQUESTCODE_PAI = 0; // 拍照
    public static final int REQUESTCODE_PHOTOS_ALBUM = 1; // 从相册中选择

    public static final String PLATFORM = "Android";

    // 订单更新广播
    public static final String ACTION_UPDATE_ORDER_STATUS = "ec_update_order_state";
    /**
     * Extra key under which the updated order id travels with the ACTION_UPDATE_ORDER_STATUS
     * broadcast.
     */
    public static final String ACTION_UPDATE_ORDER_KEY = "ec_updated_order_id";

    /**
     * 服务门店状态常量
     * 
     * 
     */
    public static final class ServiceItemStatus {
        public static final String WAIT_COMFIRM = "W";

        public static final String COMFIRMED = "A";

        public static final String COMPLETED = "F";

        public static final String COMMEMTED = "C";

        public static final String CAN_PAY = "P";

        public static final String HAS_USED = "I";

        public static final String ORDERED = "O";
    }

    /**
     * 服务项目编码
     * 
     * 
     */
    public static final class ServiceCode {
        public static final String CAR_RENTAL = "CAR_RENTAL";// 汽车租赁

        public static final String CAR_DRIVING = "DRIVING";// 代驾服务
    }

    /**
     * 排序方式
     * 
     * 
     */
    public static final class OrderBy {

        public static final String ORDER_BY_GRADE = "abc_type"; // 推荐

        public static final String ORDER_BY_RATING = "user_rating_sum_desc";

        /**
         * Maps the Chinese sort labels shown to users onto server sort keys; the map is public and
         * mutable, so entries put elsewhere are seen by every caller.
         */
        public static Map<String, String> map = new HashMap<String, String>();
        static {
            // Only the highest-rating label sorts by rating; the other three labels,
            // distance-first and default included, all map to the grade key.
            map.put("评价最高", ORDER_BY_RATING);
            map.put("级别优先", ORDER_BY_GRADE);
            map.put("默认排序", ORDER_BY_GRADE);
            map.put("距离优先", ORDER_BY_GRADE);
        }
    }

    /**
     * 代驾服务类型
     * 
     * 
     */
    public static final class ServiceType {
        public static final String PROXY = "Proxy";

        public static final String SPECIAL = "Special";

        public static final String NONE = "None";// 无代驾服务
    }

    /**
     * 报案类型
     * 
     * 
     */
    public static final class OrderType {
        /**
         * OrderAdapter shows an order_type equal to REPORT as an accident report and any other
         * value, SAVE included, as a rescue.
         */
        public static final String SAVE = "S";

        public static final String REPORT = "R";
    }

    /**
     * 订单状态
     * 
     * 
     */
    public static final class OrderState {
        public static final String WAITINGFORCONFIRM = "WaitingConfirm";

        public static final String PERAMBULATING = "Perambulating";

        public static final String COMPLETE = "Complete";

        public static final String FAILURED = "Failured";

        public static final String WAITINGCOMPLETE = "WaitingComplete";

        public static final String CANCELLED = "Cancelled";

        public static final String WAITINGERAMBULATE = "WaitingPerambulate";

        public static final String WAITINGPAY = "Payable";

        public static final String WAITINGFINISHED = "Perambulated";

    }


    /**
     * <p>
     * 根据用户性别获取称呼
     * </p>
     * 
     * @param mUser
     */
    public static String getGender(User mUser) {
        // Returns the Chinese form of address for Female or Male, and an empty string for a null
        // user or any other gender value; the match is case-sensitive.
        String gender = "";
        if (mUser != null) {
            if (mUser.getGender().equals("Female")) {
                gender = "女士";
            } else if (mUser.getGender().equals("Male")) {
                gender = "先生";
            }
        }
        return gender;
    }

    /**
     * <p>
     * 拨打客服电话
     * </p>
     * 
     * @param context
     */
    public static void callService(Context context) {
        String number = "4000000000";
        // ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
        // CALL_PHONE permission granted when this runs.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + number));
        context.startActivity(intent);
    }

    /**
     * <p>
     * 拨打电话
     * </p>
     * 
     * @param context
     * @param number
     */
    public static void callService(Context context, String number) {

        // Takes the same call path as the one-argument overload, but the caller's number is
        // appended to tel: with no checks or encoding.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + number));
        context.startActivity(intent);
    }

    /**
     * <p>
     * 得到订单编号
     * </p>
     * 
     * @param mTime
     * @param mOrderId
     * @return
     */
    @Deprecated
    public static String getOrderNoStra(long mTime, long mOrderId) {
        String mTemp = String.valueOf(mOrderId);
        // Pads ids shorter than four digits with leading zeros: id 7 becomes 0007, while 12345
        // keeps all five digits.
        if (mTemp.length() < 4) {
            mTemp = String.format("%1$04d", mOrderId);
        }
        // The order number is E, then the date text TimeUtil derives from mTime, then the padded
        // id.
        return "E" + TimeUtil.msToDate7(mTime) + mTemp;
    }

    /**
     * <p>
     * 在地图上显示弹出窗口
     * </p>
     * 
     * @param context 上下文
     * @param mBaiduMap 地图
     * @param lat 纬度
     * @param lng 经度
     * @param text 显示标题
     */

    public static void showPopMyLocation(Context context, final BaiduMap mBaiduMap, double lat, double lng,
            final String text) {
        // A plain TextView styled as a bubble is turned into a bitmap by
        // BitmapDescriptorFactory.fromView and anchored at lat/lng.
        TextView button = new TextView(context);// 得到弹出窗体对象
        button.setBackgroundResource(R.drawable.bg_map_pop);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(context.getResources().getColor(
                R.color.ec_home_tv_tag));
        // 设置信息窗口显示的位置
        LatLng pt = new LatLng(lat, lng);
        // 设置信息窗口点击时掉弹出的listener
        InfoWindow mInfoWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(button), pt, -47,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        // Tapping the bubble only dismisses it; no other action is taken.
                        mBaiduMap.hideInfoWindow();// 隐藏气泡
                    }
                });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * <p>
     * 拍照的存放路径
     * </p>
     * 
     * @return
     */
    public static String getMamaCameraPath() {
        // Builds the DCIM/camera folder on external storage with a trailing slash, so callers
        // append only a file name.
        return Environment.getExternalStorageDirectory() + "/" + "DCIM" + "/"
                + "camera" + "/";
    }

}

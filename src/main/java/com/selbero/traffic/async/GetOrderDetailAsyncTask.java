/*
 * Fetches one order's details by id. doInBackground reads a log tag and the order id from params,
 * and getMap pairs the id with the user token from SpUtil. A copy of the parameters without the
 * token is logged, and the posted response is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取订单详细信息
 */
public class GetOrderDetailAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetOrderDetailAsyncTask.class.getSimpleName();

    private Context context;

    public GetOrderDetailAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        String TAG = (String) params[0];
        // The caller must pass the id as a Long object; an Integer throws ClassCastException on
        // this cast.
        long order_id = (Long) params[1];
        String url = Urls.getOrderDetailUrl();
        TreeMap<String, String> map = getMap(order_id);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        logMap.remove("user.authToken");
        LogUtil.i(TAG, TAGAsyncTask + " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + jsonString);
        return jsonString;
    }

    /**
     * 订单详情参数
     */
    private TreeMap<String, String> getMap(long order_id) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The key is order_id, whereas the notice, location and repair tasks send their ids under
        // id.
        map.put("order_id", String.valueOf(order_id));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

}

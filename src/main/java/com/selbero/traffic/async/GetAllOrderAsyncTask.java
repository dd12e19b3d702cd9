/*
 * Fetches one page of the user's orders. doInBackground reads a log tag, a user id and a page
 * number from its params and builds the parameters with getMap, adding the token from SpUtil. It
 * logs a copy without the token, posts the full map, then logs and returns the response string.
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
 * 获取订单信息列表
 */
public class GetAllOrderAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetAllOrderAsyncTask.class.getSimpleName();

    private Context context;

    public GetAllOrderAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        // The params must arrive in this order with these types, String, Long and Integer, or the
        // casts throw ClassCastException.
        String TAG = (String) params[0];
        long user_id = (Long) params[1];
        int page = (int) params[2];
        String url = Urls.getAllOrderByUserUrl();
        TreeMap<String, String> map = getMap(user_id, page);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        logMap.remove("user.authToken");
        LogUtil.i(TAG, TAGAsyncTask + " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + jsonString);
        return jsonString;
    }

    /**
     * 订单信息列表参数
     */
    private TreeMap<String, String> getMap(long user_id, int page) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        map.put("page", String.valueOf(page));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

}

/*
 * Fetches one notice's details. doInBackground reads a log tag and a notice id from params, and
 * getMap pairs the id with the user token from SpUtil. The token-free copy of the parameters is
 * logged, and the posted response is logged and returned.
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
 * 获取通告详细信息
 */
public class GetNoticeDetailAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetNoticeDetailAsyncTask.class.getSimpleName();

    private Context context;

    public GetNoticeDetailAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        String TAG = (String) params[0];
        // params[1] must be a Long; an Integer there fails the cast even though its value would
        // fit.
        long notice_id = (Long) params[1];
        String url = Urls.getNoticeDetailUrl();
        TreeMap<String, String> map = getMap(notice_id);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        // The token is dropped from the copy rather than from map, so it stays in the request but
        // is kept out of the log.
        logMap.remove("user.authToken");
        LogUtil.i(TAG, TAGAsyncTask + " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + jsonString);
        return jsonString;
    }

    /**
     * 通告详情参数
     */
    private TreeMap<String, String> getMap(long notice_id) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The value named notice_id is sent under the key id.
        map.put("id", String.valueOf(notice_id));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

}

/*
 * Fetches a page of notices. doInBackground takes a log tag, a type, a page and a size from its
 * params, and getMap turns them into form fields plus the user token from SpUtil. The map is
 * logged without the token before it is posted, and the response string is logged and returned.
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
 * 获取通告列表
 */
public class GetMsgAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetMsgAsyncTask.class.getSimpleName();

    private Context context;

    public GetMsgAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        String TAG = (String) params[0];
        String type = (String) params[1];//类型
        // params[2] and params[3] are cast to int, so they must be Integer objects; any other
        // boxed type throws ClassCastException.
        int page = (int) params[2];//页数
        int size = (int) params[3];//条数
        String url = Urls.getNoticeListUrl();
        TreeMap<String, String> map = getMap(type, page, size);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        // Only the log copy loses the token; the posted map keeps it.
        logMap.remove("user.authToken");
        LogUtil.i(TAG, TAGAsyncTask + " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + jsonString);
        return jsonString;
    }

    /**
     * 通告列表参数
     */
    private TreeMap<String, String> getMap(String type, int page, int size) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("type", type);
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(size));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

}

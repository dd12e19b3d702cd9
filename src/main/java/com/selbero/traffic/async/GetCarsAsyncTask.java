/*
 * Posts a request holding only the auth token to the cars URL, and logs and returns the response
 * string.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取车辆列表
 */
public class GetCarsAsyncTask extends BaseAsyncTask {
    private String TAG = GetCarsAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... objects) {
        // The token comes from the caller rather than from SpUtil, so objects[0] must be a String
        // or the cast fails.
        String token = (String) objects[0];

        String url = Urls.getCars();
        TreeMap<String, String> map = getMap(token);
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG,TAG+" : "+jsonString);
        return jsonString;
    }

    private TreeMap<String, String> getMap(String token) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user.authToken", token);
        return map;
    }
}

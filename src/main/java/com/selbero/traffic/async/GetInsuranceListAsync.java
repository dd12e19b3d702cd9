/*
 * Posts the caller's auth token to the insurance list URL, and logs and returns the response
 * string.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取保险列表
 */
public class GetInsuranceListAsync extends BaseAsyncTask {
    private String TAG = GetCarsAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... objects) {
        // objects[0] must be a String token; no other parameter reaches the request.
        String token = (String) objects[0];

        String url = Urls.getInsuranceList();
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

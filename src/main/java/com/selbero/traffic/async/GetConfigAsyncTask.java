/*
 * Posts the caller's auth token to the configuration URL, and logs and returns the response
 * string.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取配置
 */
public class GetConfigAsyncTask extends BaseAsyncTask {
    private static String TAG = GetCarsAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... objects) {
        // The first execute argument must be the token as a String; it is the only value sent.
        String token = (String) objects[0];

        String url = Urls.getConfigure();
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

/*
 * Logs out the account with a given numeric id. doInBackground reads a tag and a long id, getMap
 * stores the id as text under one key, and the map is posted to the logout URL with the reply
 * logged and returned.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class LogoutAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = LogoutAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // Index 1 must hold a boxed Long; an Integer throws ClassCastException and null throws
        // NullPointerException on unboxing.
        final long perambulator_id = (long) params[1];

        final String url = Urls.getPbLogoutUrl();
        // Concatenating with an empty string gives the decimal text, e.g. 1024 becomes "1024".
        final TreeMap<String, String> map = getMap(perambulator_id + "");

        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.toString());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(String perambulator_id) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("perambulator_id", perambulator_id);

        return map;
    }

}

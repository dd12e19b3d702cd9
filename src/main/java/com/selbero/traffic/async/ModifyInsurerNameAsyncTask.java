/*
 * Updates the name on file for a user. doInBackground reads tag, user id and name, getMap builds a
 * sorted map of id text, name and the auth token from SpUtil, and the map is posted to the name
 * update URL; the reply is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class ModifyInsurerNameAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = ModifyInsurerNameAsyncTask.class.getSimpleName();

    /**
     * Supplies SpUtil with a context when getMap reads the token.
     */
    private Context context;

    public ModifyInsurerNameAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // A boxed Long is required at index 1; null or an Integer throws here.
        final long user_id = (long) params[1];
        final String name = (String) params[2];

        final String url = Urls.getUpdateNameUrl();
        final TreeMap<String, String> map = getMap(user_id, name);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(long user_id, String name) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("user_id", String.valueOf(user_id));
        // The name is put as given; a null name becomes a null value, which TreeMap allows.
        map.put("name", name);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

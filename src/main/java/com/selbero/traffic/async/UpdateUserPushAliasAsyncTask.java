/*
 * Updates the push alias on the server. doInBackground reads tag, user id, alias and platform,
 * getMap puts them with the auth token into a sorted map, and the map is posted to the push-alias
 * URL; the reply is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class UpdateUserPushAliasAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = UpdateUserPushAliasAsyncTask.class.getSimpleName();

    private Context context;

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // Unlike the id-based tasks that cast to long, the user id arrives as a String; a Long at
        // index 1 throws ClassCastException.
        final String user_id = (String) params[1];
        final String alias = (String) params[2];
        final String platform = (String) params[3];

        final String url = Urls.getUpdatePushAlias();
        final TreeMap<String, String> map = getMap(user_id, alias, platform);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(String user_id, String alias, String platform) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // Values are put as given, so null entries become null map values, which TreeMap accepts.
        map.put("user_id", user_id);
        map.put("alias", alias);
        map.put("platform", platform);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

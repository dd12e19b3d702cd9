/*
 * Updates a user's id number on the server. doInBackground takes tag, user id and id number,
 * getMap pairs them with the auth token from SpUtil through the stored context, and the map is
 * posted to the number update URL; the reply is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class ModifyInsurerNumAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = ModifyInsurerNumAsyncTask.class.getSimpleName();

    /**
     * Only read in getMap, for the token lookup.
     */
    private Context context;

    public ModifyInsurerNumAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // Index 1 must be a boxed Long, or the cast throws before any request is made.
        final long user_id = (long) params[1];
        final String id_number = (String) params[2];

        final String url = Urls.getUpdateNumUrl();
        final TreeMap<String, String> map = getMap(user_id, id_number);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(long user_id, String id_number) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // The id goes as decimal text, e.g. 12 becomes "12".
        map.put("user_id", String.valueOf(user_id));
        map.put("id_number", id_number);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

/*
 * Sends a user's appellation and gender together in one update. doInBackground reads tag,
 * appellation, user id and gender, getMap adds the stored auth token through the constructor's
 * context, and the sorted map is posted to the appellation update URL; the reply is logged and
 * returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class ModifyGenderAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = ModifyGenderAsyncTask.class.getSimpleName();

    /**
     * Used only in getMap to look up the saved token.
     */
    private Context context;

    public ModifyGenderAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];

        final String appellation = (String) params[1];
        // Here the user id is at index 2, after the appellation, unlike the tasks that take the id
        // at index 1; it must be a boxed Long.
        final long user_id = (long) params[2];
        final String gender = (String) params[3];

        final String url = Urls.getUpdateAppellationUrl();
        final TreeMap<String, String> map = getMap(appellation, user_id, gender);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(String appellation, long user_id, String gender) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // Both the appellation and the gender are always sent, so changing one means passing the
        // current value of the other.
        map.put("appellation", appellation);
        map.put("user_id", String.valueOf(user_id));
        map.put("gender", gender);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

/*
 * Changes the car number stored on the server for a user. doInBackground reads tag, user id and
 * number; getMap adds the auth token that SpUtil returns for the context given to the constructor.
 * The map is posted to the update URL, and the reply is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class ModifyCarNumAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = ModifyCarNumAsyncTask.class.getSimpleName();

    /**
     * Kept only so getMap can fetch the saved user token when the task runs.
     */
    private Context context;

    public ModifyCarNumAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // Index 1 must be a boxed Long; an Integer throws ClassCastException and null fails on
        // unboxing.
        final long user_id = (long) params[1];
        final String car_number = (String) params[2];

        final String url = Urls.getUpdateCarNumUrl();
        final TreeMap<String, String> map = getMap(user_id, car_number);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(long user_id, String car_number) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("user_id", String.valueOf(user_id));
        map.put("car_number", car_number);
        // The token is read while the task runs, not at construction, so the value saved at that
        // moment is the one sent.
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

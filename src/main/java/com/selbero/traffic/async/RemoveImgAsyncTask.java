/*
 * Deletes one image on the server. doInBackground takes a tag and an image id, getMap pairs the id
 * with the auth token fetched through the stored context, and the map is posted to the
 * remove-image URL; the reply is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class RemoveImgAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = RemoveImgAsyncTask.class.getSimpleName();

    /**
     * Used by getMap to reach SpUtil for the token.
     */
    private Context context;

    public RemoveImgAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        final String TAG = (String) params[0];
        // Index 1 must be a boxed Long; an Integer throws ClassCastException and null fails on
        // unboxing.
        final long image_id = (long) params[1];

        final String url = Urls.getRemoveImgUrl();
        final TreeMap<String, String> map = getMap(image_id);

        // only the keys are logged, the auth token stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(long image_id) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // The id goes as decimal text, e.g. 88 becomes "88".
        map.put("image_id", String.valueOf(image_id));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

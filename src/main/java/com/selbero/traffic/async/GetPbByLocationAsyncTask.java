/*
 * Looks up entries near a position. doInBackground takes a log tag and a longitude and latitude
 * from params, and getMap turns the two coordinates into form fields. The map is logged and
 * posted, and the response string is logged and returned.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取附近代步车
 */
public class GetPbByLocationAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetPbByLocationAsyncTask.class.getSimpleName();

    private Context context;

    public GetPbByLocationAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        String TAG = (String) params[0];
        // The casts need Double objects, so a Float or Integer in params[1] or params[2] throws
        // ClassCastException.
        double longitude = (Double) params[1];
        double latitude = (Double) params[2];
        String url = Urls.getNearByPbUrl();
        TreeMap<String, String> map = getMap(longitude, latitude);
        // No token is put in this map, so unlike the other tasks the whole map is logged without
        // first copying it and removing a key.
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + jsonString);
        return jsonString;
    }

    /**
     * 附近代步车参数
     */
    private TreeMap<String, String> getMap(double longitude, double latitude) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("longitude", String.valueOf(longitude));
        map.put("latitude", String.valueOf(latitude));
        return map;
    }

}

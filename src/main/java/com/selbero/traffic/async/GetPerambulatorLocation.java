/*
 * Requests the location for the id given to the constructor, posting it as id together with the
 * user token from SpUtil. The response string is returned without being logged.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取代步车位置
 */
public class GetPerambulatorLocation extends BaseAsyncTask {
    private String TAG = GetPerambulatorLocation.class.getSimpleName();
    private Context context;
    private long perambulatorId;
    public GetPerambulatorLocation(Context context,long perambulatorId) {
        this.context = context;
        this.perambulatorId = perambulatorId;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.getPerambulatorLocation();
        TreeMap<String, String> map = getMap(perambulatorId);
        String jsonString = HttpUtils.post(url, map);
        return jsonString;
    }

    /**
     * The token is fetched from SpUtil when getMap runs inside doInBackground, so it reflects the
     * stored value at send time.
     */
    private TreeMap<String, String> getMap(long perambulatorId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("id", String.valueOf(perambulatorId));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

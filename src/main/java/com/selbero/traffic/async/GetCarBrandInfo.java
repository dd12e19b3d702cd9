/*
 * Requests car model information, sending the user token from SpUtil and the number stored in
 * XMLDB under "carInfoVersion" as version_id. It logs the response string from HttpUtils.post and
 * returns it.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.db.XMLDB;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class GetCarBrandInfo extends BaseAsyncTask {
    private String TAG = GetCarBrandInfo.class.getSimpleName();
    private Context context;

    public GetCarBrandInfo(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String token = SpUtil.getInstance(context).getUserToken();
        // The stored value is read on each run, so the server receives whatever was last saved
        // under this key, not a value fixed when the task was created.
        long version = XMLDB.getInstance(context).getLongValue("carInfoVersion");

        String url = Urls.getCarModelInfo();
        TreeMap<String, String> map = getMap(token,version);
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAG + " : " + jsonString);
        return jsonString;
    }

    private TreeMap<String, String> getMap(String token,long version) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("version_id", String.valueOf(version));
        map.put("user.authToken", token);
        return map;
    }
}

/*
 * Fetches the details of the repair factory whose id is given to the constructor, posting that id
 * as id with the user token and returning the response string.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class GetRepairFactoryDetails extends BaseAsyncTask {

    private Context context;
    private long factoryId;

    public GetRepairFactoryDetails(Context context,long factoryId) {
        this.context = context;
        this.factoryId = factoryId;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.getRepairFactoryDetail();
        TreeMap<String, String> map = getMap();
        String jsonString = HttpUtils.post(url, map);
        return jsonString;
    }


    /**
     * Unlike the other parameter builders this one is public, so the same map can be built outside
     * doInBackground; it reads the token from SpUtil on every call.
     */
    public TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("id", String.valueOf(factoryId));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

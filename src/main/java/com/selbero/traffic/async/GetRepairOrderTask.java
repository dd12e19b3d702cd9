/*
 * Fetches a repair record by the id passed as the first constructor argument, posting it as id
 * with the user token and returning the response string.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class GetRepairOrderTask extends BaseAsyncTask {
    private long repairId;
    private Context context;

    public GetRepairOrderTask(long repairId, Context context) {
        this.repairId = repairId;
        this.context = context;
    }


    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.getRepairDetail();
        String jsonString = null;
        // Any exception from building the map or from HttpUtils.post is printed and null is
        // returned, because jsonString is only set once post returns.
        try {
            TreeMap<String, String> map = getMap();
            jsonString = HttpUtils.post(url, map);
        } catch (Exception e) {
            e.printStackTrace();
            return jsonString;
        }
        return jsonString;
    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("id", String.valueOf(repairId));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

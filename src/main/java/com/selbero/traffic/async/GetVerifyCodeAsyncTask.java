/*
 * Asks the server to send a verification code to a phone number. doInBackground reads the log tag,
 * appellation and phone from its arguments, getMap packs the last two into a sorted form map, and
 * the map is posted to the mobile-code URL; the reply is logged and returned unchanged.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class GetVerifyCodeAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = GetVerifyCodeAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... params) {
        // Argument order is fixed as tag, appellation, phone, and each is cast to String, so a
        // shorter array or a non-String value throws here.
        final String TAG = (String) params[0];

        final String appellation = (String) params[1];
        final String phone = (String) params[2];

        final String url = Urls.getUserMobileCodeUrl();
        final TreeMap<String, String> map = getMap(appellation, phone);

        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.toString());

        String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    private TreeMap<String, String> getMap(String appellation, String phone) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("appellation", appellation);
        map.put("phone", phone);

        return map;
    }
}

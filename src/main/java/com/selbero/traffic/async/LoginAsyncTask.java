/*
 * Logs a user in with a phone number and code. doInBackground takes six positional String
 * arguments, getMap puts five of them in a sorted form map, and the map is posted to the login
 * URL; the server's reply is written to the log under the caller's tag and returned unchanged.
 */
package com.selbero.traffic.async;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class LoginAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = LoginAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... params) {
        // The order is tag, appellation, phone, code, platform, push alias; a missing entry throws
        // ArrayIndexOutOfBoundsException and a non-String one throws ClassCastException.
        final String TAG = (String) params[0];
        final String appellation = (String) params[1];
        final String phone = (String) params[2];
        final String code = (String) params[3];
        final String platform = (String) params[4];
        final String push_alias = (String) params[5];

        final String url = Urls.getLoginUrl();
        final TreeMap<String, String> map = getMap(appellation, phone, code, platform, push_alias);

        // only the keys are logged, the verification code stays out of the log
        LogUtil.i(TAG, TAGAsyncTask + " map: " + map.keySet());

        final String result = HttpUtils.post(url, map);
        LogUtil.i(TAG, TAGAsyncTask + " : " + result);
        return result;
    }

    /**
     * TreeMap sorts keys, so the map iterates as appellation, code, phone, platform, push_alias
     * whatever the put order.
     */
    private TreeMap<String, String> getMap(String appellation, String phone, String code, String platform, String push_alias) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("appellation", appellation);
        map.put("phone", phone);
        map.put("code", code);
        map.put("platform", platform);
        map.put("push_alias",push_alias);//推送别名

        return map;
    }

}

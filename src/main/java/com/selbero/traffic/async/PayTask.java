/*
 * Requests payment for one order. The constructor stores the context and order id, and
 * doInBackground, ignoring its arguments, posts the order id and the auth token from SpUtil to the
 * pay URL and returns the reply unchanged.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class PayTask extends BaseAsyncTask {
    private Context context;

    /**
     * Fixed at construction; each run posts the same id.
     */
    private long orderId;

    /**
     * 支付接口
     */
    public PayTask(Context context, long orderId) {
        this.context = context;
        this.orderId = orderId;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.pay();
        TreeMap<String, String> map = getMap();
        String result = HttpUtils.post(url, map);
        return result;
    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The id is sent as decimal text, e.g. 3051 becomes "3051".
        map.put("order.id", String.valueOf(orderId));
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

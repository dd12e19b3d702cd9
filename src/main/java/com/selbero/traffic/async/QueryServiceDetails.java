/*
 * Looks up one service item by order id and item code. Both values are fixed in the constructor;
 * when the task runs they are posted together with the saved auth token to the service-details
 * URL, and the reply is returned unchanged.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class QueryServiceDetails extends BaseAsyncTask {

    /**
     * Sent as decimal text, e.g. 9 becomes "9".
     */
    private long orderId;
    private String itemCode;
    private Context context;
    /**
     * 根据订单编号和 商品编号  查询服务项信息
     */
    public QueryServiceDetails(Context context, long orderId, String itemCode) {
        this.orderId = orderId;
        this.itemCode = itemCode;
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... objects) {
        TreeMap<String, String> map = getMap();
        String url = Urls.getServiceDetails();
        String result = HttpUtils.post(url, map);
        return result;
    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("order.id", String.valueOf(orderId));//订单id
        // The code is put as given; a null code becomes a null map value.
        map.put("orderItem.item_code", itemCode);//项目编码
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());//用户Token

        return map;
    }
}

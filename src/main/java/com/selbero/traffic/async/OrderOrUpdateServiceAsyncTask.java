/*
 * Creates or updates one order item on the server. The constructor fixes the context, item, order
 * id and a flag; doInBackground ignores its arguments, chooses the update or order URL from the
 * flag, and posts the map getMap builds from the order id, the item's fields and the saved auth
 * token. The reply is returned unchanged, and nothing is logged.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class OrderOrUpdateServiceAsyncTask extends BaseAsyncTask {
    private Context context;
    /**
     * Kept by reference and read only in getMap, so changes made to the item before the task runs
     * are what gets sent.
     */
    private OrderItem orderItem;
    private long orderId;
    private boolean isUpdate;

    /**
     * @param isUpdate  false：创建订单，true：更新
     */
    public OrderOrUpdateServiceAsyncTask(Context context, OrderItem orderItem, long orderId, boolean isUpdate) {
        this.context = context;
        this.orderItem = orderItem;
        this.orderId = orderId;
        this.isUpdate = isUpdate;
    }

    @Override
    protected String doInBackground(Object... params) {
        String url;

        // true picks the update URL and false the create URL; both receive the same map.
        if (isUpdate) {
            url = Urls.updateService();
        } else {
            url = Urls.orderService();
        }

        TreeMap<String, String> map = getMap();
        String result = HttpUtils.post(url, map);
        return result;
    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // orderId is sent as is, e.g. 0 becomes "0"; nothing here checks it.
        map.put("order.id", String.valueOf(orderId));
        // Null string fields go in as null values, which TreeMap accepts; only null keys would
        // throw.
        map.put("orderItem.item_code", orderItem.item_code);
        map.put("orderItem.ext_s1", orderItem.ext_s1);
        map.put("orderItem.ext_s2", orderItem.ext_s2);
        map.put("orderItem.id", String.valueOf(orderItem.id));
        map.put("orderItem.ext_n1", String.valueOf(orderItem.ext_n1));
        map.put("orderItem.ext_n2", String.valueOf(orderItem.ext_n2));
        map.put("orderItem.ext_n3", String.valueOf(orderItem.ext_n3));
        map.put("orderItem.ext_n4", String.valueOf(orderItem.ext_n4));
        // A company id of 0 leaves the key out; e.g. 15 adds repairOrder.company_id = "15".
        if (orderItem.company_id != 0) {
            map.put("repairOrder.company_id", String.valueOf(orderItem.company_id));
        }
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}

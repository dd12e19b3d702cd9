/*
 * Posts a cost estimate request for the order whose id is given to the constructor, along with the
 * quantities of its sub-items. getMap puts the token and order id, then places each recognised
 * item into a fixed slot: the two BASE codes in slot 0, the two KM codes in slot 1 and the two MIN
 * codes in slot 2. doInBackground posts the map with HttpUtils.post and returns the response
 * string without logging it.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.model.SubOrderItem;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.List;
import java.util.TreeMap;

public class EstimateCostAsyncTask extends BaseAsyncTask {
    private Context context;
    private long orderId;
    private List<SubOrderItem> orderItems;

    public EstimateCostAsyncTask(Context context, long orderId, List<SubOrderItem> orderItems) {
        this.context = context;
        this.orderId = orderId;
        this.orderItems = orderItems;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.estimateOrderService();
        TreeMap<String, String> map = getMap();
        String jsonString = HttpUtils.post(url, map);
        return jsonString;

    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        map.put("order.id", String.valueOf(orderId));

        // Items whose code matches none of the six names are not sent. If two items land in the
        // same slot, the later one in the list overwrites the earlier, e.g. with both
        // CAR_RENTAL_BASE and DRIVING_BASE present, slot 0 holds whichever comes last.
        for (SubOrderItem orderItem : orderItems) {

            if (orderItem.item_code.equals("CAR_RENTAL_BASE") || orderItem.item_code.equals("DRIVING_BASE")) {
                map.put("orderItems[0].item_code", orderItem.item_code);
                map.put("orderItems[0].quantity", String.valueOf(orderItem.quantity));
            }

            if (orderItem.item_code.equals("CAR_RENTAL_KM") || orderItem.item_code.equals("DRIVING_KM")) {
                map.put("orderItems[1].item_code", orderItem.item_code);
                map.put("orderItems[1].quantity", String.valueOf(orderItem.quantity));
            }

            if (orderItem.item_code.equals("CAR_RENTAL_MIN") || orderItem.item_code.equals("DRIVING_MIN")) {
                map.put("orderItems[2].item_code", orderItem.item_code);
                map.put("orderItems[2].quantity", String.valueOf(orderItem.quantity));
            }

        }

        return map;
    }

}

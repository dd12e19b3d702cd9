/*
 * Posts charge quantities for one order with the stored user token and returns the raw response.
 * getMap sorts each SubOrderItem into one of three fixed slots by item_code: base codes go to
 * orderItems[0], kilometre codes to orderItems[1] and minute codes to orderItems[2]. Items with
 * other codes are not sent. When isCompleted is set, orderItem.status "P" is added.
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

/**
 * 收费
 * 
 * 
 */

public class ChargeServiceTask extends BaseAsyncTask {

	private long orderId;
	private Context context;
	private List<SubOrderItem> orderItems;
	private boolean isCompleted;

	public ChargeServiceTask(Context context, long orderId,
			List<SubOrderItem> orderItems, boolean isCompleted) {
		this.context = context;
		this.orderId = orderId;
		this.orderItems = orderItems;
		this.isCompleted = isCompleted;
	}

	@Override
	protected String doInBackground(Object... params) {
		String url = Urls.getCharging();
		TreeMap<String, String> map = getMap();
		String result = HttpUtils.post(url, map);
		return result;
	}

	private TreeMap<String, String> getMap() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		map.put("order.id", String.valueOf(orderId));
		// For example, DRIVING_BASE with quantity 1 and DRIVING_MIN with quantity 30 fill slots 0
		// and 2 and send no slot 1 keys. Two items in one slot leave only the later one, since put
		// overwrites. item_code must be non-null.
		for (SubOrderItem item : orderItems) {
			if (item.item_code.equals("CAR_RENTAL_BASE")
					|| item.item_code.equals("DRIVING_BASE")) {
				map.put("orderItems[0].item_code", item.item_code);
				map.put("orderItems[0].quantity", String.valueOf(item.quantity));
			} else if (item.item_code
					.equals("CAR_RENTAL_KM")
					|| item.item_code.equals("DRIVING_KM")) {
				map.put("orderItems[1].item_code", item.item_code);
				map.put("orderItems[1].quantity", String.valueOf(item.quantity));
			} else if (item.item_code
					.equals("CAR_RENTAL_MIN")
					|| item.item_code.equals("DRIVING_MIN")) {
				map.put("orderItems[2].item_code", item.item_code);
				map.put("orderItems[2].quantity", String.valueOf(item.quantity));
			}
		}
		if (isCompleted) {
			map.put("orderItem.status", "P");
		}
		return map;
	}
}

/*
 * Posts a cancel request for one order item, named by the id given at construction, together with
 * the stored user token, and returns the raw response. Unlike CancelOrderAsyncTask, it ignores the
 * arguments passed to execute and logs nothing.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class CancelOrderServiceAsyncTask extends BaseAsyncTask {

	private Context context;
	private long orderItemId;

	public CancelOrderServiceAsyncTask(Context context, long orderItemId) {
		this.context = context;
		this.orderItemId = orderItemId;
	}

	@Override
	protected String doInBackground(Object... params) {
		String url = Urls.cancelOrderService();
		TreeMap<String, String> map = getMap();
		String result = HttpUtils.post(url, map);
		return result;
	}

	private TreeMap<String, String> getMap() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// The item id is sent under orderItem.id, which is a different key from the order_id used
		// when cancelling a whole order.
		map.put("orderItem.id", String.valueOf(orderItemId));
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		return map;
	}

}

/*
 * Posts a cancellation for one order with the stored user token and returns the server's raw
 * reply. The caller passes a log tag and the order id to execute, in that order. Both the id and
 * the reply are logged under that tag.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 通知取消订单
 * 
 * 
 */

public class CancelOrderAsyncTask extends BaseAsyncTask {

	private Context context;
	private static final String TAGAsyncTask = CancelOrderAsyncTask.class
			.getSimpleName();

	public CancelOrderAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be a String and params[1] a Long. Other types throw ClassCastException,
		// and a null id throws NullPointerException when it is unboxed.
		String TAG = (String) params[0];
		long order_id = (Long) params[1];
		String url = Urls.getCancelOrderUrl();
		TreeMap<String, String> map = getMap(order_id);
		LogUtil.i(TAG, TAGAsyncTask + " order_id: " + order_id);
		String result = HttpUtils.post(url, map);
		LogUtil.i(TAG, TAGAsyncTask + " : " + result);
		return result;
	}

	private TreeMap<String, String> getMap(long order_id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("order_id", String.valueOf(order_id));
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		return map;
	}

}

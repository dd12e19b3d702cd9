/*
 * Tells the server that an order is complete, posting the order id with the stored user token. The
 * caller passes execute a log tag and a Long order id, in that order. Both the id and the raw
 * response are logged under that tag, and the response is returned unchanged.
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
 * 通知完成订单
 * 
 * 
 */

public class CompleteOrderAsyncTask extends BaseAsyncTask {

	private Context context;
	private static final String TAGAsyncTask = CompleteOrderAsyncTask.class
			.getSimpleName();

	public CompleteOrderAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		String TAG = (String) params[0];
		// The order id must be a Long; an Integer argument fails the cast, and null fails on
		// unboxing.
		long order_id = (Long) params[1];
		String url = Urls.getCompleteOrderUrl();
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

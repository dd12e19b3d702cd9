/*
 * Asks the server to change how an order is charged, posting the order id, the new service type
 * and the stored user token. The caller passes execute a log tag, a Long order id and a service
 * type string, in that order. The request and the raw response are both logged under that tag, and
 * the response is returned as is.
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
 * 更改收费方式
 * 
 * 
 */

public class ChangeServiceTypeAsyncTask extends BaseAsyncTask {

	private Context context;
	private static final String TAGAsyncTask = ChangeServiceTypeAsyncTask.class
			.getSimpleName();

	public ChangeServiceTypeAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		String TAG = (String) params[0];
		long order_id = (Long) params[1];
		// All three arguments are cast by position, so a missing argument throws
		// ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
		String service_type = (String) params[2];
		String url = Urls.getChangeServiceTypeUrl();
		TreeMap<String, String> map = getMap(order_id, service_type);
		LogUtil.i(TAG, TAGAsyncTask + " order_id: " + order_id
				+ " service_type: " + service_type);
		String result = HttpUtils.post(url, map);
		LogUtil.i(TAG, TAGAsyncTask + " : " + result);
		return result;
	}

	private TreeMap<String, String> getMap(long order_id, String service_type) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("order_id", String.valueOf(order_id));
		// The service type is sent as given, with no check against any list of known types.
		map.put("service_type", service_type);
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		return map;
	}
}

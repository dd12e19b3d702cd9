/*
 * Asks the server whether a user has orders that are not yet finished, posting the user id with
 * the stored token. The caller passes execute a log tag and a Long user id, in that order. Both
 * the id and the raw response are logged under that tag, and the response is returned as is.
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
 * 判断用户是否有未完成的订单
 * 
 * 
 */

public class CheckUserUnfinishedOrderAsyncTask extends BaseAsyncTask {

	private Context context;
	private static final String TAGAsyncTask = CheckUserUnfinishedOrderAsyncTask.class
			.getSimpleName();

	public CheckUserUnfinishedOrderAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		String TAG = (String) params[0];
		// A null id throws NullPointerException when it is unboxed, and a non-Long value throws
		// ClassCastException.
		long user_id = (Long) params[1];
		String url = Urls.getUnfinishedOrdersUrl();
		TreeMap<String, String> map = getMap(user_id);
		LogUtil.i(TAG, TAGAsyncTask + " user_id: " + user_id);
		String result = HttpUtils.post(url, map);
		LogUtil.i(TAG, TAGAsyncTask + " : " + result);
		return result;
	}

	private TreeMap<String, String> getMap(long user_id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("user_id", String.valueOf(user_id));
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		return map;
	}
}

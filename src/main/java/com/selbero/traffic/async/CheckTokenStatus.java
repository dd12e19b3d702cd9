/*
 * Posts the stored user token as its only parameter to the token-status endpoint, logs the reply
 * and returns it as a raw string. Any arguments passed to execute are ignored.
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
 * 检查Token状态
 * 
 */

public class CheckTokenStatus extends BaseAsyncTask {

	private String TAG = CheckTokenStatus.class.getSimpleName();
	private Context context;

	public CheckTokenStatus(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		String url = Urls.getTokenStatus();
		TreeMap<String, String> map = getMap();
		String result = HttpUtils.post(url, map);
		LogUtil.i(TAG, TAG + " : " + result);
		return result;
	}

	private TreeMap<String, String> getMap() {
		// The token is read when the request is sent, so it reflects whatever SpUtil holds at that
		// moment.
		String token = SpUtil.getInstance(context).getUserToken();
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("user.authToken", token);
		return map;
	}
}

/*
 * Turns a JSON response text into an HttpResult. code is required, while error_message and content
 * are copied only when present and non-null. Empty input gives code 999 with a network-error
 * message. Any parsing failure, such as a missing code or a content that is not an object, gives
 * code 998 with a parse-error message.
 */
package com.selbero.traffic.util;

import android.text.TextUtils;

import com.selbero.traffic.model.HttpResult;

import org.json.JSONObject;

public class ParseUtil {
	public static HttpResult parseResult(String result) {
		HttpResult httpResult = new HttpResult();
		try {
			if(!TextUtils.isEmpty(result)){
				final JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				httpResult.setCode(code);
				if (!json.isNull("error_message")) {
					String error_message = json.getString("error_message");
					httpResult.setError_message(error_message);
				}
				if (!json.isNull("content")) {
					final JSONObject content = json.getJSONObject("content");
					// The content object is stored back as compact JSON text for later parsing.
					httpResult.setContent(content.toString());
				}
			}else{
				httpResult.setCode(999);
				httpResult.setError_message("网络错误,请检查网络");
			}
			
		} catch (Exception e) {
			httpResult.setCode(998);
			httpResult.setError_message("解析错误，请检查接口");
		}
		return httpResult;
	}
}

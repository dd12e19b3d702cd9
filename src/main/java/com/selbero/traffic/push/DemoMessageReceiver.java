/*
 * Receives Xiaomi push SDK callbacks for the app. A successful registration sets the push alias to
 * the local device id, and command results are only logged. Pass-through messages always go to
 * doSend. Arrived notifications go to doSend only when isInBackground is false, and the shown
 * notification is then cleared. doSend opens MyOrderActivity for messages whose "type" extra is
 * "order.perambulator" and that carry a non-empty "order_id".
 */
package com.selbero.traffic.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sannee.util.DeviceUtil;
import com.sannee.util.LogUtil;
import com.selbero.traffic.ui.MyOrderActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {
	private static final String TAG = DemoMessageReceiver.class.getSimpleName();
	/**
	 * Holds the first command argument of a successful "register" result, as stored by
	 * onReceiveRegisterResult.
	 */
	private String mRegId;

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtil.i(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list yields null here rather than an exception. For example, a
		// one-element list gives cmdArg1 that element and cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

		if ("register".equals(command)) {
			// A result code of 0 counts as success in this branch and in every branch below.
			if (message.getResultCode() == 0L) {
				LogUtil.i(TAG, "register_success");
				// Registration succeeded, so the alias is set to this device's local id. The
				// "set-alias" branch below logs how that command turned out.
				MiPushClient.setAlias(context, DeviceUtil.getLocalDeviceId(context), null);
			} else {
				LogUtil.i(TAG, "register_fail");
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				LogUtil.i(TAG, "set_alias_success");

			} else {
				LogUtil.i(TAG, "set_alias_fail");
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {

			} else {
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				LogUtil.i(TAG, "subscribe_topic_success");
			} else {
				LogUtil.i(TAG, "subscribe_topic_fail");
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {

			} else {
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {

			} else {
			}
		} else {
			message.getReason();
		}
	}

	/**
	 * Creates a new formatter on each call, so no SimpleDateFormat instance is shared between
	 * callers. The device's default time zone and locale apply.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		// "HH" is the 24-hour clock, so 14:05:09 on 3 March formats as "03-03 14:05:09".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	/**
	 * Click handling is left entirely to the SDK superclass.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);

		// isInBackground also returns false when the process is not found, so that case counts as
		// foreground here. In the foreground the order screen opens at once and the notification
		// is removed by its notify id; in the background it is left as it is.
		if (!isInBackground(context)) {
			doSend(context, message);
			MiPushClient.clearNotification(context, message.getNotifyId());
		}
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		super.onReceiveMessage(context, message);
		// Pass-through messages reach doSend whatever the app's foreground state.
		doSend(context, message);

	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Only a successful "register" result updates mRegId. Other commands and failures leave
		// the previous value in place.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}
	}

	private void sendBroadcast(Context context, MiPushMessage message) {
		// Sends the order id under "ec_updated_order_id" with action "ec_update_order_state". Here
		// the id stays a string, unlike in doSend.
		Intent i = new Intent("ec_update_order_state");
		String orderId = message.getExtra().get("order_id");
		i.putExtra("ec_updated_order_id", orderId);
		context.sendBroadcast(i);
	}

	private void doSend(Context context, MiPushMessage message) {
		String type = message.getExtra().get("type");
		// TextUtils.isEmpty runs first, so a null or empty type is skipped before equals is
		// called.
		if (!TextUtils.isEmpty(type) && type.equals("order.perambulator")) {

			String order_id = message.getExtra().get("order_id");
			if (!TextUtils.isEmpty(order_id)) {
				Bundle bundle = new Bundle();
				// The id string becomes a long extra, so "1024" arrives in MyOrderActivity as
				// 1024L under "order_id".
				bundle.putLong("order_id", Long.parseLong(order_id));

				Intent intent = new Intent();
				// The context here is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
				// start one. SINGLE_TOP reuses MyOrderActivity when it is already on top instead
				// of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, MyOrderActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Finds this app's process by package name. Anything but IMPORTANCE_FOREGROUND counts as
	 * background, and a process missing from the list gives false.
	 */
	public boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		// The first process whose name equals the package name decides the result.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
}

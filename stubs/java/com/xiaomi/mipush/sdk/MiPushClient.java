// Stand-in for the Xiaomi push SDK's MiPushClient (the push server): every command is accepted and
// answered with a command result (code 0) broadcast to the app's own package with action
// PushMessageReceiver.ACTION_RECEIVE_MESSAGE. The registration id is made up once per process.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    // 拼写与应用的接收器所比较的字符串一致
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private static String sRegId;

    /**
     * The Xiaomi SDK gets the registration id from its push server and answers later. This stub
     * makes up a random id once per process and at once broadcasts success with code 0.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        synchronized (MiPushClient.class) {
            if (sRegId == null) {
                sRegId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        sendCommandResult(context, COMMAND_REGISTER, sRegId);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendCommandResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sendCommandResult(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage(command, Collections.singletonList(argument), 0L, null));
        context.sendBroadcast(intent);
    }
}

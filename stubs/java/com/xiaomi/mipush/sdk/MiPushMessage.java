// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message with its extras and the id of
// the notification it was shown as.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private HashMap<String, String> mExtra = new HashMap<String, String>();
    private int mNotifyId;

    public Map<String, String> getExtra() {
        return mExtra;
    }

    public void setExtra(Map<String, String> extra) {
        mExtra = new HashMap<String, String>(extra);
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public void setNotifyId(int notifyId) {
        mNotifyId = notifyId;
    }
}

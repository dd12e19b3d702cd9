/*
 * Forwards messages to Android's info log. A null message is logged as the text "null".
 */
package com.sannee.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

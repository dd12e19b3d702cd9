/*
 * Turns null or empty strings into "" and returns any other string unchanged.
 */
package com.selbero.traffic.util;

import android.text.TextUtils;

public class TextUtil {

    public static String getStringContent(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }
}

/*
 * Checks mobile-number format against a precompiled pattern.
 */
package com.selbero.traffic.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class FormatUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 手机号码：11位，1开头，第二位3-9
     */
    public static boolean isMobileNumber(String mobile) {
        // Null returns false instead of throwing. "13812345678" matches and "12812345678" does
        // not.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}

/*
 * Converts between date strings and epoch timestamps, and builds countdown text for the UI. A new
 * SimpleDateFormat is created on every call. The two parsing methods read "yyyy-MM-dd" and return
 * -1 when parsing fails. The sToDate methods take seconds and scale them to milliseconds, while
 * secondToDate and the msToDate methods take milliseconds directly. The day helpers pass the
 * current time in seconds, plus a fixed offset, to sToDate2. All results use the JVM's default
 * time zone.
 */
package com.selbero.traffic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * (时间处理工具)
 */
public class TimeUtil {


    /**
     * 把时间日期转化为时间戳
     * 返回毫秒级的long型
     */
    public static long dateToMs(String date) {
        // The parsed result is midnight in the default time zone. Because the formatter is
        // lenient, a month of 13 rolls into the next year rather than failing. Only text that
        // cannot be read as a date from its start reaches the -1 branch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date d = null;
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return d.getTime();
    }

    /**
     * 把时间日期转化为时间戳
     * 返回秒级的long型
     */
    public static long dateToS(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date d = null;
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        // Midnight is a whole second, so the integer division by 1000 drops nothing.
        return d.getTime() / 1000;
    }

    /**
     * 把时间戳(按毫秒处理)转换成时间字符串,格式为yyyy-MM-dd HH:mm:ss
     */
    public static String secondToDate(long second) {
        // Despite its name, this method takes milliseconds, and it uses the default locale, unlike
        // its neighbours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(second);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为HH:mm
     */
    public static String sToDate(long second) {
        // Math.pow makes the product a double before the cast back to long; for example, 90
        // seconds becomes 90000 milliseconds.
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为yyyy-MM-dd
     */
    public static String sToDate2(long second) {
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为yyyy-MM-dd HH:mm:ss
     */
    public static String sToDate3(long second) {
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为yyyy-MM-dd HH:mm
     */
    public static String sToDate4(long second) {
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为MM-dd HH:mm
     */
    public static String sToDate5(long second) {
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把秒转换成时间戳,格式为yyyy-MM-dd HH:mm
     */
    public static String sToDate6(long second) {
        long msTime = (long) (second * (Math.pow(10, 3)));

        Date date = new Date(msTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把毫秒转换成时间戳,格式为yyyyMMddHHmm
     */
    public static String msToDate7(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 把毫秒转换成时间戳,格式为yyyy
     */
    public static String msToDate5(long msecond) {
        Date date = new Date(msecond);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
        String sd = sdf.format(date);
        return sd;
    }

    public static String getEndStr(long msecond) {
        Date date = new Date(msecond);

        // The Date getters use the default time zone, and they count years from 1900 and months
        // from 0, hence the two offsets. Only the minutes are zero-padded, so hour 9, minute 5
        // prints as "9:05".
        String sd = (date.getYear() + 1900) + "年" + (date.getMonth() + 1) + "月" + date.getDate() + "日" + " " + date.getHours() + ":" + String.format("%02d", date.getMinutes()) + "散场";
        return sd;


    }

    /**
     * @return 当前日期
     */
    public static String getCurrentDate() {
        // The division to seconds only drops the sub-second part, which sToDate2 would ignore
        // anyway when it scales back up.
        return sToDate2(System.currentTimeMillis() / 1000);
    }

    /**
     * @return 明天日期
     */
    public static String getTomorrow() {
        // Adds 86400 seconds, which is one day, before formatting.
        return sToDate2(System.currentTimeMillis() / 1000 + 60 * 60 * 24);
    }

    /**
     * @return 后天日期
     */
    public static String getDayAfterTomorrow() {
        // Adds 172800 seconds, which is two days, before formatting.
        return sToDate2(System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 2);
    }

    /**
     * 获取剩余时间
     */
    public static String getCountDownTime(long ms) {
        // Integer division drops leftover milliseconds, and minutes are not capped at 60: 125000
        // ms gives 2 minutes 5 seconds, while 3700000 ms gives 61 minutes 40 seconds.
        long second = ms / 1000;
        long secS = second % 60;
        long minS = second / 60;

        final String preStr = "剩余: ";

        return preStr + minS + "分" + secS + "秒";
    }

    /**
     * 获取剩余时间
     */
    public static String getCountDownTime2(long ms) {
        long second = ms / 1000;
        long secS = second % 60;
        long minS = second / 60;

        String minStr = String.valueOf(minS);
        // Pads a single digit only, so 65000 ms gives "01:05"; minute counts of 100 or more stay
        // unpadded at full width.
        if (minStr.length() == 1) {
            minStr = "0" + minStr;
        }

        String secStr = String.valueOf(secS);
        if (secStr.length() == 1) {
            secStr = "0" + secStr;
        }

        final String preStr = "剩余 ";

        return preStr + minStr + ":" + secStr;
    }

    /**
     * 获取剩余时间
     */
    public static String getCountDownTime3(long ms) {
        // Uses the same minute and second split as getCountDownTime, wrapped in a payment-deadline
        // prompt instead.
        long second = ms / 1000;
        long secS = second % 60;
        long minS = second / 60;

        final String preStr = "请在";
        final String endStr = "内完成支付";

        return preStr + minS + "分" + secS + "秒" + endStr;
    }


    public static String getRefreshTime() {

        // Formats the current moment, with no year, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        String sd = sdf.format(date);
        return sd;
    }

}

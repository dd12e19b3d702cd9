// Stand-in for the Bugly crash report SDK's CrashReport: keeps the values it is given and reports
// nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String sAppId;
    private static boolean sDebug;
    private static UserStrategy sStrategy;

    public static class UserStrategy {
        private String mAppChannel;
        private String mAppVersion;
        private long mAppReportDelay;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            mAppChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            mAppVersion = appVersion;
        }

        public void setAppReportDelay(long delayMillis) {
            mAppReportDelay = delayMillis;
        }
    }

    /**
     * Only stores these arguments. Bugly itself starts catching and uploading crashes here, but
     * this stub installs no handler and sends nothing.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug,
            UserStrategy strategy) {
        sAppId = appId;
        sDebug = isDebug;
        sStrategy = strategy;
    }
}

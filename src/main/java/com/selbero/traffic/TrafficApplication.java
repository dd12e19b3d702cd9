/*
 * Sets up the whole process when Android creates the application. It records a static instance and
 * context, then starts crash reporting, the Baidu map SDK, the image loader and push registration,
 * in that order. Adapters read the three DisplayImageOptions it builds through getInstance();
 * PbAdapter, for example, loads avatars with imageOptions. Push registration runs only in the main
 * process, found by comparing running process names with the package name. The push logger is
 * installed in every process.
 */
package com.selbero.traffic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sannee.util.LogUtil;
import com.sannee.util.ScreenUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class TrafficApplication extends Application {

    private static final String TAG = TrafficApplication.class.getSimpleName();
    /**
     * Set by the first onCreate only; getInstance() returns null until then, so the image options
     * cannot be read before the application is created.
     */
    private static TrafficApplication mInstance = null;

    // 小米推送
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private static Context mContext;
    // 百度地图
    public static LocationClient mLocClient = null;
    /**
     * Loads without memory or disk caching, stretching the image to the view size.
     */
    public DisplayImageOptions imageOptions;
    public DisplayImageOptions imageOptionsRound;
    /**
     * Same scaling as imageOptions, but cached in memory and on disk.
     */
    public DisplayImageOptions imageOptions_Cache;

    private static String buglyAppId = "YOUR_BUGLY_APP_ID";// Bugly App Id

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate()...");
        synchronized (TrafficApplication.class) {
            if (mInstance == null) {
                mInstance = this;
            }
        }
        // Must be set before initImageLoader, which reads mContext to convert the 5 dp corner
        // radius to pixels.
        mContext = getApplicationContext();
        // 注册bugly
        initBuglySDK();
        SDKInitializer.initialize(getApplicationContext());
        initImageLoader();
        initMiPush();
    }

    public static TrafficApplication getInstance() {
        return mInstance;
    }

    // initialize ImageLoader
    @SuppressWarnings("deprecation")
    private void initImageLoader() {
        // Loader threads run two below normal priority. The disk cache names files by MD5 and
        // keeps at most 1240 of them. Pending tasks run newest first, so rows just scrolled into
        // view load before older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileCount(1240)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader must be initialised before any displayImage call, which is why this runs in
        // onCreate.
        ImageLoader.getInstance().init(config);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        imageOptions_Cache = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        imageOptionsRound = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dip2px(mContext, 5.0F)))
                .build();
    }

    /**
     * <p>
     * 初始化小米推送
     * </p>
     */

    private void initMiPush() {/* 小米推送 */
        // onCreate runs in every process of the app, so without this check each process would
        // register for push.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        // The logger is installed in all processes and routes push SDK messages to Log.d under
        // this class's tag.
        Logger.setLogger(this, newLogger);
    }

    // 仅在主进程中注册推送
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is the one whose name equals the package name; a process with a
            // suffixed name, such as one ending in :pushservice, gives false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * 初始化Bugly
     * </p>
     */
    private void initBuglySDK() {

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String appChannel = "EtrafficUser"; // 设置渠道
        strategy.setAppChannel(appChannel);
        strategy.setAppVersion(getVersion(this));
        // Crash report setup is delayed by 5000 and tagged with the fixed channel and the version
        // from getVersion.
        strategy.setAppReportDelay(5000);

        CrashReport.initCrashReport(getApplicationContext(), buglyAppId, true, strategy);
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    public String getVersion(Context mContext) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

}

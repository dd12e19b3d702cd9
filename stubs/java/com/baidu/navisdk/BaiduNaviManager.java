// Stand-in for the Baidu navigation SDK's BaiduNaviManager: initEngine reports start at once and
// success on the main thread; there is no engine behind it.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {
    private static BaiduNaviManager sInstance;

    public static synchronized BaiduNaviManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduNaviManager();
        }
        return sInstance;
    }

    // authListener: the vendor's key-check callback; the stand-in checks no key and ignores it.
    public void initEngine(Activity activity, String sdcardDir,
            final BNaviEngineManager.NaviEngineInitListener listener, String key, Object authListener) {
        listener.engineInitStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.engineInitSuccess();
            }
        });
    }
}

/*
 * Shows a splash layout, starts the Baidu navigation engine and, after 2000 ms, opens
 * MainActivity. Engine setup runs alongside the delay, and the listener records success in
 * mIsEngineInitSuccess. The redirect does not wait for the engine to finish.
 */
package com.selbero.traffic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.selbero.traffic.R;

//欢迎页面
public class LaunchActivity extends Activity {
	private static final String TAG = LaunchActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		setContentView(R.layout.act_launch);
		initNavi();
		// The Handler is built on the main thread, so run executes there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Left with back before the 2 s are up: the main page stays closed.
				if (!isFinishing()) {
					handleRedirect();
				}
			}
		}, 2000);
	}

	/**跳转到主页面*/
	private void handleRedirect() {
		IntentUtil.redirect(this, MainActivity.class, true,null);
	}
	
	/**百度导航引擎初始化*/
	private void initNavi() {
		// The storage root argument is the external storage path, or null when it is not mounted;
		// initialisation results come back through mNaviEngineInitListener.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,"YOUR_BAIDU_NAVI_KEY", null);
	}
	
	private String getSdcardDir() {
		// Only the writable mounted state passes; read-only or removed storage returns null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	/**
	 * Set to true only by engineInitSuccess; the start and fail callbacks leave it false.
	 */
	private boolean mIsEngineInitSuccess = false;
	
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}
		public void engineInitStart() {
		}
		public void engineInitFail() {
		}
	};
	
}

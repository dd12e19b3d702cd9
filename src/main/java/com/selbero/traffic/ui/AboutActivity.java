/*
 * Shows the about screen by placing act_about inside BaseActivity's title-bar frame.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;

import com.sannee.util.LogUtil;
import com.selbero.traffic.R;

public class AboutActivity extends BaseActivity {

	private static final String TAG = AboutActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		// BaseActivity's setContentView calls initContentView after inflating this layout, so the
		// title is set right here.
		setContentView(R.layout.act_about);
	}
	
	@Override
	protected void initContentView() {
		setMiddleTitle("关于我们");
	}

}

/*
 * Sets only the page title for the claim-report detail screen.
 */
package com.selbero.traffic.ui;

/**
 * @Description 我的出险报案单
 */
public class RecordDetailActivity extends BaseActivity {
	@Override
	protected void initContentView() {
		setMiddleTitle("我的出险报案单");
	}
}

/*
 * Sets only the page title for the claim-report record screen.
 */
package com.selbero.traffic.ui;

/**
 * @Description 出险报案记录
 */
public class RecordActivity extends BaseActivity {
	@Override
	protected void initContentView() {
		setMiddleTitle("出险报案记录");
	}
}

/*
 * Shows the result of a payment: a success or failure label taken from the isSuccess extra, the
 * paid amount from the pay extra, and a button that opens MyOrderActivity2.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;

public class PaySuccessActivity extends BaseActivity {
	private TextView payStatusTv, payNumTv;
	private Button viewDetailBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_success);
	}
	
	protected void initContentView() {
		setMiddleTitle("支付成功");
		setRightBtnVisible(false);
		payStatusTv = (TextView)findViewById(R.id.pay_status);
		payNumTv = (TextView)mRoot.findViewById(R.id.pay_num);
		// The intent must carry extras; a missing pay value reads as 0.0 and is shown as "0.0".
		String payed = String.valueOf(getIntent().getExtras().getDouble("pay"));
		boolean isSuccess = getIntent().getBooleanExtra("isSuccess", false); 
		if (isSuccess){
			payStatusTv.setText("支付成功");
		}else {
			payStatusTv.setText("支付失败");
		}
		if (!TextUtils.isEmpty(payed)) {
			payNumTv.setText(payed);
		}
		viewDetailBtn = (Button)mRoot.findViewById(R.id.view_detail_btn);
		viewDetailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No bundle is passed, so MyOrderActivity2 gets no order id from here.
				IntentUtil.redirect(PaySuccessActivity.this, MyOrderActivity2.class, true, null);
			}
		});
	}
}

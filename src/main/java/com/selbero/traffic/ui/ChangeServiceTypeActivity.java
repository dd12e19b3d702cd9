/*
 * Lets the user choose one of three service types, "None", "Special" or "Proxy", for an order
 * passed as the serializable "order" extra, and sends the choice to the server. The order is read
 * before setContentView, which triggers initContentView to bind the views; initData then
 * highlights the order's current type. Tapping a row updates mNewServiceType and the highlight.
 * Confirm runs ChangeServiceTypeAsyncTask. On success the chosen type is returned with RESULT_OK
 * and the screen closes; on failure the server's message is shown and the screen stays open.
 */
package com.selbero.traffic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.ChangeServiceTypeAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;

public class ChangeServiceTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChangeServiceTypeActivity.class.getSimpleName();
	/**
	 * The "male" views belong to the Special row and the "female" views to the Proxy row; the
	 * names are used as they stand.
	 */
	RelativeLayout ec_rl_special;
	ImageView ec_iv_male;
	RelativeLayout ec_rl_proxy;
	ImageView ec_iv_female;
	RelativeLayout ec_rl_none;
	ImageView ec_iv_none;
	Button ec_btn_confirm;

	TextView ec_tv_none, ec_tv_male, ec_tv_female;

	/**
	 * Starts as "None". initData overwrites it only for the Proxy and other cases, so a missing
	 * order or a "None" order leaves it as "None".
	 */
	private String mNewServiceType = "None";

	private Order mOrder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		// The order is read first, so it is already set before initData runs.
		getIntentData();
		setContentView(R.layout.act_change_service_type);

		// Must follow setContentView, because it uses views bound in initContentView.
		initData();
	}

	private void getIntentData() {
		mOrder = (Order) getIntent().getSerializableExtra("order");
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("附属服务");
		ec_rl_special = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_special);
		ec_iv_male = (ImageView) mRoot.findViewById(R.id.ec_iv_male);
		ec_rl_special.setOnClickListener(this);
		ec_rl_proxy = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_proxy);
		ec_iv_female = (ImageView) mRoot.findViewById(R.id.ec_iv_female);
		ec_rl_proxy.setOnClickListener(this);
		ec_rl_none = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_none);
		ec_iv_none = (ImageView) mRoot.findViewById(R.id.ec_iv_none);
		ec_rl_none.setOnClickListener(this);
		ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);
		ec_btn_confirm.setOnClickListener(this);

		ec_tv_none = (TextView) mRoot.findViewById(R.id.ec_tv_none);
		ec_tv_male = (TextView) mRoot.findViewById(R.id.ec_tv_male);
		ec_tv_female = (TextView) mRoot.findViewById(R.id.ec_tv_female);
	}

	private void initData() {
		if (mOrder != null) {
			String tempServiceType = mOrder.getService_type();
			// Exactly one row ends up green with its tick visible; the other two are black with
			// their ticks gone.
			if (tempServiceType.equals("None")) {
				ec_tv_none.setTextColor(getResources().getColor(R.color.ec_green));
				ec_iv_none.setVisibility(View.VISIBLE);
				ec_tv_male.setTextColor(getResources().getColor(R.color.black));
				ec_iv_male.setVisibility(View.GONE);
				ec_tv_female.setTextColor(getResources().getColor(R.color.black));
				ec_iv_female.setVisibility(View.GONE);
			} else if (tempServiceType.equals("Proxy")) {
				mNewServiceType = "Proxy";
				ec_tv_female.setTextColor(getResources().getColor(R.color.ec_green));
				ec_iv_female.setVisibility(View.VISIBLE);
				ec_tv_male.setTextColor(getResources().getColor(R.color.black));
				ec_iv_male.setVisibility(View.GONE);
				ec_tv_none.setTextColor(getResources().getColor(R.color.black));
				ec_iv_none.setVisibility(View.GONE);
			} else {
				mNewServiceType = "Special";
				ec_tv_male.setTextColor(getResources().getColor(R.color.ec_green));
				ec_iv_male.setVisibility(View.VISIBLE);
				ec_tv_none.setTextColor(getResources().getColor(R.color.black));
				ec_iv_none.setVisibility(View.GONE);
				ec_tv_female.setTextColor(getResources().getColor(R.color.black));
				ec_iv_female.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row sets mNewServiceType and highlights only that row. Confirm sends the current
		// value even if it equals the order's existing type.
		switch (v.getId()) {
		case R.id.ec_rl_none:
			mNewServiceType = "None";
			ec_tv_none.setTextColor(getResources().getColor(R.color.ec_green));
			ec_iv_none.setVisibility(View.VISIBLE);
			ec_tv_male.setTextColor(getResources().getColor(R.color.black));
			ec_iv_male.setVisibility(View.GONE);
			ec_tv_female.setTextColor(getResources().getColor(R.color.black));
			ec_iv_female.setVisibility(View.GONE);
			break;

		case R.id.ec_rl_special:
			mNewServiceType = "Special";
			ec_tv_male.setTextColor(getResources().getColor(R.color.ec_green));
			ec_iv_male.setVisibility(View.VISIBLE);
			ec_tv_none.setTextColor(getResources().getColor(R.color.black));
			ec_iv_none.setVisibility(View.GONE);
			ec_tv_female.setTextColor(getResources().getColor(R.color.black));
			ec_iv_female.setVisibility(View.GONE);

			break;
		case R.id.ec_rl_proxy:
			mNewServiceType = "Proxy";
			ec_tv_female.setTextColor(getResources().getColor(R.color.ec_green));
			ec_iv_female.setVisibility(View.VISIBLE);
			ec_tv_male.setTextColor(getResources().getColor(R.color.black));
			ec_iv_male.setVisibility(View.GONE);
			ec_tv_none.setTextColor(getResources().getColor(R.color.black));
			ec_iv_none.setVisibility(View.GONE);
			break;
		case R.id.ec_btn_confirm:
			updateServiceType();
			break;
		}
	}

	private void updateServiceType() {
		// Without an order, confirm does nothing.
		if (!TextUtils.isEmpty(this.mNewServiceType) && mOrder != null) {
			ChangeServiceTypeAsyncTask asyncTask = newChangeServiceTypeAsyncTask(this.mNewServiceType);
			// Passes the tag, the order id boxed as a Long, and the chosen type as the task's
			// arguments.
			asyncTask.execute(TAG, Long.valueOf(mOrder.getId()), this.mNewServiceType);
		}
	}

	/**
	 * serviceType is captured at confirm time, so the returned result carries the type that was
	 * sent even if the user taps another row while the request runs.
	 */
	private ChangeServiceTypeAsyncTask newChangeServiceTypeAsyncTask(final String serviceType) {
		ChangeServiceTypeAsyncTask asyncTask = new ChangeServiceTypeAsyncTask(this);
		asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				ProgressDialogUtils.getInstance().show(context, "");

			}

			@Override
			public void onPostExecute(String result) {
				// Dismissed before parsing, so the progress dialog closes on both success and
				// failure.
				ProgressDialogUtils.getInstance().dismiss();
				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0) {
					Intent intent = new Intent();
					intent.putExtra("service_type", serviceType);
					// The calling screen receives the new type under "service_type" with
					// RESULT_OK.
					ChangeServiceTypeActivity.this.setResult(Activity.RESULT_OK, intent);
					ChangeServiceTypeActivity.this.finish();
				} else {
					String msg = httpResult.getError_message();
					// An empty error message shows no toast; either way the activity stays open,
					// so the user can try again.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		return asyncTask;
	}
}

/*
 * Edits the car plate number of the stored user. The field is prefilled from the locally saved
 * user, and confirming sends the user id with the new plate to the server. On success the same
 * plate is written into the saved user, RESULT_OK is set and the screen closes, so the caller can
 * tell the change went through. A failure shows the server's message and keeps the screen open.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.ModifyCarNumAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;

public class ModifyCarNumActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ModifyCarNumActivity.class.getSimpleName();
	EditText ec_et_input;
	Button ec_btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		setContentView(R.layout.act_modify_car_num);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("车牌号码");
		ec_et_input = (EditText) mRoot.findViewById(R.id.ec_et_input);
		ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);
		ec_btn_confirm.setOnClickListener(this);
		// Runs while the views are being bound, since it writes into the input field just found.
		initData();
	}

	private void initData() {
		User mUser = SpUtil.getInstance(context).getUser();
		String mName = mUser == null ? null : mUser.getCar_number();
		if (!TextUtils.isEmpty(mName)) {
			ec_et_input.setText(mName);
			// Puts the cursor after the prefilled plate so typing continues at its end.
			ec_et_input.setSelection(mName.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_btn_confirm:
			onConfirmBtnClick();
			break;
		default:
			break;
		}
	}

	private void onConfirmBtnClick() {
		// With no saved user the click does nothing and shows no message.
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser != null) {
			final String inputStr = ec_et_input.getText().toString();
			if (TextUtils.isEmpty(inputStr)) {
				ToastUtil.show(context, "车牌号码不能为空");
				return;
			}
			// The task gets the screen tag, the user's id and the new plate in that order.
			newModifyAsyncTask(inputStr).execute(TAG, mUser.getId(), inputStr);
		}
	}

	/**
	 * The plate is passed in so the success branch saves exactly the value that was sent, not
	 * whatever the field holds when the reply comes back.
	 */
	private ModifyCarNumAsyncTask newModifyAsyncTask(final String inputStr) {
		ModifyCarNumAsyncTask mTask = new ModifyCarNumAsyncTask(this);
		mTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				ProgressDialogUtils.getInstance().show(context, "");

			}

			@Override
			public void onPostExecute(String result) {
				ProgressDialogUtils.getInstance().dismiss();
				HttpResult mHttpResult = ParseUtil.parseResult(result);
				if (mHttpResult.getCode() == 0) {
					ToastUtil.show(context, "修改成功");
					// The user is read again here rather than reused from the click, and is saved
					// only if it still exists.
					User mUser = SpUtil.getInstance(context).getUser();
					if (mUser != null) {
						mUser.setCar_number(inputStr);
						SpUtil.getInstance(context).saveUser(mUser);
					}
					// Returned only on success; a failed change leaves the screen open.
					setResult(RESULT_OK);
					finish();
				} else {
					String msg = mHttpResult.getError_message();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		return mTask;
	}
}

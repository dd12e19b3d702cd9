/*
 * Edits the insured person's name. The input is pre-filled from the cached User, and a non-empty
 * entry is sent to the server through ModifyInsurerNameAsyncTask. When the server replies with
 * code 0, the cached User gets the new name and the screen finishes with RESULT_OK, which tells
 * the launching screen to redraw its rows from the cache. On any other code the screen stays open
 * and shows the server's message if one is present.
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
import com.selbero.traffic.async.ModifyInsurerNameAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;

public class ModifyInsurerNameActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ModifyInsurerNameActivity.class.getSimpleName();

	EditText ec_et_input;

	Button ec_btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");

		setContentView(R.layout.act_modify_insurer_name);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("被保险人姓名");

		ec_et_input = (EditText) mRoot.findViewById(R.id.ec_et_input);
		ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);
		ec_btn_confirm.setOnClickListener(this);

		initData();
	}

	/**
	 * Leaves the field empty when no user is cached or the stored name is empty.
	 */
	private void initData() {
		User mUser = SpUtil.getInstance(context).getUser();
		String mName = mUser == null ? null : mUser.getName();
		if (!TextUtils.isEmpty(mName)) {
			ec_et_input.setText(mName);
			// 把光标放在EditText 的最后位置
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

	/**
	 * Does nothing when no user is cached. Only a zero-length entry is rejected, so a name made
	 * only of spaces is still sent.
	 */
	private void onConfirmBtnClick() {
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser != null) {
			final String inputStr = ec_et_input.getText().toString();
			if (TextUtils.isEmpty(inputStr)) {
				ToastUtil.show(context, "姓名不能为空");
			} else {
				// Passes the log tag, the user id boxed as a Long, and the new name, in that
				// order.
				newModifyAsyncTask(inputStr).execute(TAG, Long.valueOf(mUser.getId()), inputStr);
			}
		}
	}

	private ModifyInsurerNameAsyncTask newModifyAsyncTask(final String inputStr) {
		ModifyInsurerNameAsyncTask asyncTask = new ModifyInsurerNameAsyncTask(this);
		asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			@Override
			public void onPreExecute() {
				ProgressDialogUtils.getInstance().show(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				ProgressDialogUtils.getInstance().dismiss();

				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0) {
					ToastUtil.show(context, "修改成功");

					// 缓存最新用户信息
					User mUser = SpUtil.getInstance(context).getUser();
					if (mUser != null) {
						mUser.setName(inputStr);
						SpUtil.getInstance(context).saveUser(mUser);
					}

					setResult(RESULT_OK);
					finish();
				} else {
					String msg = httpResult.getError_message();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		return asyncTask;
	}
}

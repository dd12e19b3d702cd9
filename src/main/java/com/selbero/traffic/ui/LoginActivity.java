/*
 * Runs a two-step phone login: the user enters a name and mobile number, asks the server for a
 * verification code, then submits name, mobile and code to log in. Each button press validates the
 * fields and then starts a background task; the task's listener shows a progress dialog, parses
 * the reply and, on code 0, either starts a 60-second cooldown on the code button or stores the
 * user and opens the main screen. The name and phone from a successful login are saved as
 * "name_phone" and read back on the next launch to prefill the form. The cooldown timer is
 * cancelled in onDestroy.
 */
package com.selbero.traffic.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.DeviceUtil;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ScreenUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetVerifyCodeAsyncTask;
import com.selbero.traffic.async.LoginAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.FormatUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set in onCreate only after initView; the timer callbacks read it, which is fine because they
	 * run only after the timer is started later.
	 */
	private Context context;
	EditText ec_et_name;
	EditText ec_et_mobile;
	EditText ec_et_code;
	Button ec_btn_login;
	Button ec_btn_getVerifyCode;
	/**
	 * Built once in initView and started only after a code request succeeds, so the button is
	 * disabled just while the 60-second wait runs.
	 */
	private CountDownTimer mCountDownTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		setContentView(R.layout.act_login);
		initView();
		// Assigned before initLastLogin and before any click can reach the toast and task code
		// that reads it.
		context = this;
		initLastLogin();
	}

	private void initView() {
		ec_et_name = (EditText) findViewById(R.id.ec_et_name);
		ec_et_mobile = (EditText) findViewById(R.id.ec_et_mobile);
		ec_et_code = (EditText) findViewById(R.id.ec_et_code);
		ec_btn_login = (Button) findViewById(R.id.ec_btn_login);
		ec_btn_login.setOnClickListener(this);
		ec_btn_getVerifyCode = (Button) findViewById(R.id.ec_btn_getVerifyCode);
		ec_btn_getVerifyCode.setOnClickListener(this);
		// Lasts 60 seconds and ticks each second; each tick shows the whole seconds left by
		// integer division, so 45,300 ms left shows 45.
		mCountDownTime = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ec_btn_getVerifyCode.setText("获取中(" + millisUntilFinished / 1000 + ")");
				ec_btn_getVerifyCode.setBackgroundResource(R.drawable.bg_btn_get_code_d);
				// Stops a second code request until onFinish makes the button clickable again.
				ec_btn_getVerifyCode.setClickable(false);
				ec_btn_getVerifyCode.setTextColor(getResources().getColor(R.color.ec_tv_tag));
				ec_btn_getVerifyCode.setPadding(
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10));
			}

			@Override
			public void onFinish() {
				ec_btn_getVerifyCode.setText("获取验证码");
				ec_btn_getVerifyCode.setBackgroundResource(R.drawable.bg_btn_get_code_e);
				ec_btn_getVerifyCode.setClickable(true);
				ec_btn_getVerifyCode.setTextColor(getResources().getColor(R.color.ec_green));
				ec_btn_getVerifyCode.setPadding(
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10),
						ScreenUtil.dip2px(context, 10));
			}
		};

	}

	/**
	 * Reads the "name_phone" string written after a successful login, so a stored
	 * "Tom_13912345678" fills name "Tom" and mobile "13912345678". If nothing is stored, or the
	 * string has no "_", the fields stay empty.
	 */
	private void initLastLogin() {
		String info = SpUtil.getInstance(this).getLastUser();
		if (!TextUtils.isEmpty(info)) {
			String[] infos = info.split("_");
			if (infos != null && infos.length > 1) {
				ec_et_name.setText(infos[0]);
				ec_et_mobile.setText(infos[1]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_btn_getVerifyCode:
			getVerifyCode();
			break;
		case R.id.ec_btn_login:
			login();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the name first, then that the mobile is present, then its format, and stops at the
	 * first failure with its own toast. No request is sent unless all three pass.
	 */
	private void getVerifyCode() {
		String appellationStr = ec_et_name.getText().toString();
		if (TextUtils.isEmpty(appellationStr)) {
			ToastUtil.show(context, "称呼不能为空");
			return;
		}
		String mobileStr = ec_et_mobile.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			ToastUtil.show(context, "请填写手机号");
			return;
		}
		if (!FormatUtil.isMobileNumber(mobileStr)) {
			ToastUtil.show(context, "手机号码格式不正确");
			return;
		}
		// The task gets the screen tag, name and mobile in that order.
		newGetVerifyCodeAsyncTask().execute(TAG, appellationStr, mobileStr);
	}

	private GetVerifyCodeAsyncTask newGetVerifyCodeAsyncTask() {
		GetVerifyCodeAsyncTask mTask = new GetVerifyCodeAsyncTask();
		mTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				ProgressDialogUtils.getInstance().show(LoginActivity.this, "正在获取...");
			}

			@Override
			public void onPostExecute(String result) {
				ProgressDialogUtils.getInstance().dismiss();
				HttpResult mHttpResult = ParseUtil.parseResult(result);
				if (mHttpResult.getCode() == 0) {
					ToastUtil.show(context, "获取成功");
					// The cooldown starts only on a code-0 reply, so a failed request leaves the
					// button usable at once.
					mCountDownTime.start();
				} else {
					String msg = mHttpResult.getError_message();
					if (!TextUtils.isEmpty(msg)) {
						// A failure with an empty server message shows nothing.
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		return mTask;
	}

	/**
	 * Runs the same three checks as getVerifyCode, then requires a code. The request also carries
	 * the fixed platform string "Android" and this device's id.
	 */
	private void login() {
		String appellationStr = ec_et_name.getText().toString();
		if (TextUtils.isEmpty(appellationStr)) {
			ToastUtil.show(context, "称呼不能为空");
			return;
		}
		String mobileStr = ec_et_mobile.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			ToastUtil.show(context, "请填写手机号");
			return;
		}
		if (!FormatUtil.isMobileNumber(mobileStr)) {
			ToastUtil.show(context, "手机号码格式不正确");
			return;
		}
		String codeStr = ec_et_code.getText().toString();
		if (TextUtils.isEmpty(codeStr)) {
			ToastUtil.show(context, "请输入验证码");
			return;
		}
		newLoginAsyncTask().execute(TAG, appellationStr, mobileStr, codeStr,
				"Android", DeviceUtil.getLocalDeviceId(context));
	}

	private LoginAsyncTask newLoginAsyncTask() {
		LoginAsyncTask mTask = new LoginAsyncTask();
		mTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				ProgressDialogUtils.getInstance().show(context, "登录中，请稍候...");
			}

			@Override
			public void onPostExecute(String result) {
				ProgressDialogUtils.getInstance().dismiss();
				// A code-0 reply carries JSON content holding a "user" object; any other code only
				// shows the server's message, if it has one.
				HttpResult mHttpResult = ParseUtil.parseResult(result);
				if (mHttpResult.getCode() == 0) {
					try {
						JSONObject jsonObject = new JSONObject(
								mHttpResult.getContent());
						JSONObject userObject = jsonObject.getJSONObject("user");
						String curUserStr = userObject.toString();
						// getString throws JSONException when the key is absent, which lands in
						// the catch below like any other parse failure.
						String token = jsonObject.getString("user.authToken");
						SpUtil mSpUtil = SpUtil.getInstance(context);
						// An empty token is not written, so any token saved earlier stays in
						// place.
						if (!TextUtils.isEmpty(token)) {
							mSpUtil.saveUserToken(token);
						}
						Gson mGson = new Gson();
						User mUser = mGson.fromJson(curUserStr, User.class);
						mSpUtil.saveUser(mUser);
						// This is the value initLastLogin splits on "_" to prefill the form next
						// time.
						mSpUtil.saveLastUser(mUser.getAppellation()+"_"+mUser.getPhone());
						// Push topics switch to the user notices and drop the other topic before
						// the main screen opens.
						MiPushClient.subscribe(context, "notice.user", null);
						MiPushClient.unsubscribe(context, "notice.perambulator", null);
						IntentUtil.redirect(context, MainActivity.class, true, null);
					} catch (JSONException e) {
						// A parse failure keeps the user on this screen with a message.
						e.printStackTrace();
						ToastUtil.show(context, "登录失败");
					}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they do not update the button after the screen is gone.
		mCountDownTime.cancel();
	}

}

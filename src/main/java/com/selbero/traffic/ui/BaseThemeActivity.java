/*
 * Base for the app's screens. Each activity registers with AppManager when created and is removed
 * when destroyed. While a user token is stored, the token is checked with the server. After each
 * reply a new check is scheduled 60 seconds later through the handler, so checks repeat once a
 * minute for as long as the activity lives. A status other than "0" shows a re-login dialog that
 * leads to LoginActivity. onDestroy stops the cycle through the destroyed flag and by removing
 * pending messages.
 */
package com.selbero.traffic.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.sannee.util.AppManager;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.async.CheckTokenStatus;
import com.selbero.traffic.model.CheckTokenEntity;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;

public class BaseThemeActivity extends FragmentActivity {

	protected Context context;
	protected Dialog dialog;
	public static final int CHECK_TOKEN_STATUS_ACTION = 1000;
	/**
	 * Set in onDestroy and read by the token-check callback, so replies that arrive late are
	 * ignored.
	 */
	private boolean destroyed;

	/**
	 * A Handler built without a Looper argument binds to the creating thread's looper, which here
	 * is the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_TOKEN_STATUS_ACTION:
				checkTokenStatus();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		AppManager.getAppManager().addActivity(this);
		// Starts the first check; every later check comes from the handler.
		checkTokenStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Drops the pending recheck so none runs after the activity is destroyed. A reply still
		// under way is then ignored.
		destroyed = true;
		handler.removeMessages(CHECK_TOKEN_STATUS_ACTION);
		if (dialog != null) {
			dialog.dismiss();
		}

		hideProgressDialog();
	}

	protected void checkTokenStatus() {
		String token = SpUtil.getInstance(this).getUserToken();
		// With no token there is no request and nothing is rescheduled, so the once-a-minute loop
		// ends once the token is cleared.
		if (!TextUtils.isEmpty(token)) {
			CheckTokenStatus checkTokenStatus = new CheckTokenStatus(this);
			checkTokenStatus.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(String result) {
					if (destroyed) {
						return;
					}
					HttpResult httpResult = ParseUtil.parseResult(result);
					// A code of 0 means the request succeeded, and then a status of "0" means the
					// token is still valid. With any other code no dialog appears, but the check
					// is still rescheduled.
					if (httpResult.getCode() == 0) {
						Gson gson = new Gson();
						CheckTokenEntity entity = gson.fromJson(httpResult.getContent(), CheckTokenEntity.class);
						if (!entity.status.equals("0")) {
							showReLoginDialog();
						}
					}
					// Removing before sending keeps at most one recheck pending, even when several
					// checks were started and each reply arrives.
					handler.removeMessages(CHECK_TOKEN_STATUS_ACTION);
					// 1000 * 60 = 60000 ms, which is one minute.
					handler.sendEmptyMessageDelayed(CHECK_TOKEN_STATUS_ACTION, 1000 * 60);
				}
			});
			checkTokenStatus.execute();
		}

	}

	protected void showReLoginDialog() {
		View.OnClickListener leftOnclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
				IntentUtil.redirect(BaseThemeActivity.this, LoginActivity.class, true, null, true);
			}
		};
		// Avoids stacking a second dialog while one is showing. A dismissed dialog is replaced by
		// a new one.
		if (dialog == null || !dialog.isShowing()) {
			dialog = DialogUtil.showBasicDialog(this, leftOnclick, null, "登陆或已经失效，请重新登陆！", null, null, null, true);
		}
	}

	protected void showProgressDialog(Context context, String hint) {
		ProgressDialogUtils.getInstance().show(context, hint);
	}

	protected void hideProgressDialog() {
		ProgressDialogUtils.getInstance().dismiss();
	}

}

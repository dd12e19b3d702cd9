/*
 * Shows one notice: the id comes from the intent, a background task fetches it, and the reply's
 * "notice" object is parsed into a Notice and shown as time, content and a short title. A missing
 * id, an error reply or a parse failure leaves the text fields unset.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetNoticeDetailAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Notice;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

	private static final String TAG = MessageDetailActivity.class
			.getSimpleName();
	TextView ec_tv_title;
	TextView ec_tv_time;
	TextView ec_tv_content;
	private long notice_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		getIntentData();
		setContentView(R.layout.act_msg_detail);
		getNoticeDetail();
	}

	private void getIntentData() {
		// 0 is the default when the extra is absent, and getNoticeDetail treats 0 as "nothing to
		// load".
		notice_id = getIntent().getLongExtra("notice_id", 0);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("消息详情");
		ec_tv_title = (TextView) mRoot.findViewById(R.id.ec_tv_title);
		ec_tv_time = (TextView) mRoot.findViewById(R.id.ec_tv_time);
		ec_tv_content = (TextView) mRoot.findViewById(R.id.ec_tv_content);
	}

	private void setData(Notice mNotice) {
		if (mNotice != null) {
			ec_tv_time.setText(TimeUtil.sToDate5(mNotice.getCreate_datetime()));
			ec_tv_content.setText(mNotice.getContent());
			// Content longer than six characters is cut to its first five for the title, so ten
			// characters give a five-character title while six are shown whole.
			if(mNotice.getContent().length() > 6){
				ec_tv_title.setText(mNotice.getContent().substring(0, 5));
			}else{
				ec_tv_title.setText(mNotice.getContent());
			}
		}

	}

	private void getNoticeDetail() {
		// With id 0 no request is made and no progress dialog appears.
		if (notice_id != 0) {
			newGetNoticeDetailAsyncTask().execute(TAG, notice_id);
		}
	}

	private GetNoticeDetailAsyncTask newGetNoticeDetailAsyncTask() {
		GetNoticeDetailAsyncTask mTask = new GetNoticeDetailAsyncTask(this);
		mTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				HttpResult mHttpResult = ParseUtil.parseResult(result);
				if (mHttpResult.getCode() == 0) {
					try {
						JSONObject jsonObject = new JSONObject(
								mHttpResult.getContent());
						// getJSONObject throws JSONException when "notice" is absent; the catch
						// below only prints the trace, so the user sees an empty screen with no
						// toast.
						String strNotice = jsonObject.getJSONObject("notice").toString();
						if (!TextUtils.isEmpty(strNotice)) {
							Gson mGson = new Gson();
							Notice mNotice = mGson.fromJson(strNotice,
									Notice.class);
							if (mNotice != null) {
								setData(mNotice);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
}

/*
 * Shows a paged list of notices with pull-to-refresh and pull-to-load-more, 20 per request. A
 * refresh asks for offset 0 and replaces the list; a load-more asks from the current count and
 * appends. Each request's own flag is captured by its reply listener, so a reply clears or appends
 * without looking at shared state. After each successful reply, setUI picks between the list and
 * the empty view. Tapping a row opens the detail screen with that notice's id.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.adapter.NoticeAdapter;
import com.selbero.traffic.async.GetMsgAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Notice;
import com.selbero.traffic.model.NoticeList;
import com.selbero.traffic.pulltorefresh.XListView;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = MessageActivity.class.getSimpleName();
	RelativeLayout ec_rl_empty;
	private XListView mListView;
	private boolean isBottomRefresh = false;
	private List<Notice> mNoticeList = new ArrayList<Notice>();
	private NoticeAdapter mNoticeAdapter = null;
	/**
	 * Replaced in onCreate by the "type" intent extra, which is sent with every request.
	 */
	private String mType = "User";
	/**
	 * Page size sent to the server; setUI also compares the total loaded count against it.
	 */
	private int PAGE_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		getIntentData();
		setContentView(R.layout.act_msg);
		getNotice(isBottomRefresh);
	}

	private void getIntentData() {
		// If the extra is missing this becomes null, and null is what the requests then carry.
		mType = getIntent().getStringExtra("type");
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("我的消息");
		ec_rl_empty = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_empty);
		mListView = (XListView) mRoot.findViewById(R.id.lo_lv_list);
		// Load-more starts off and is switched on by setUI only once enough items are held.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(TimeUtil.getRefreshTime());
		mListView.setOnItemClickListener(this);
		mNoticeAdapter = new NoticeAdapter(context, mNoticeList);
		mListView.setAdapter(mNoticeAdapter);
		initUI();
	}

	@Override
	public void onRefresh() {
		LogUtil.i(TAG, "onRefresh()...");
		getNotice(false);
	}

	/**
	 * Ends whichever refresh or load indicator is showing and stamps the new refresh time; called
	 * on every reply, success or not.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(TimeUtil.getRefreshTime());
	}

	@Override
	public void onLoadMore() {
		LogUtil.i(TAG, "onLoadMore()...");
		getNotice(true);
	}

	private void initUI() {
		mListView.setVisibility(View.VISIBLE);
		ec_rl_empty.setVisibility(View.GONE);
	}

	private void setUI(List<Notice> mNotices) {
		if (mNotices != null && mNotices.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			ec_rl_empty.setVisibility(View.GONE);
			// Once the accumulated list holds 20 or more items, load-more is enabled; nothing here
			// turns it back off.
			if (mNotices.size() >= PAGE_SIZE) {
				mListView.setPullLoadEnable(true);
			}
		} else {
			mListView.setVisibility(View.GONE);
			ec_rl_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For load-more, the offset is the count already loaded: with 40 notices the next request
	 * starts at 40. bottomRefreh goes with the request, so its own reply knows whether to clear
	 * or append.
	 */
	private void getNotice(boolean bottomRefreh) {
		int page_start = 0;
		if (bottomRefreh) {
			isBottomRefresh = true;
			page_start = mNoticeList.size();
		} else {
			isBottomRefresh = false;
			page_start = 0;
		}
		newGetMsgAsyncTask(bottomRefreh).execute(TAG, mType, page_start, PAGE_SIZE);
	}

	private GetMsgAsyncTask newGetMsgAsyncTask(final boolean bottomRefreh) {
		GetMsgAsyncTask mTask = new GetMsgAsyncTask(this);
		mTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				// The full-screen spinner appears only when nothing is loaded yet; later pulls
				// rely on the list's own header and footer indicators.
				if (mNoticeList == null || mNoticeList.size() == 0) {
					showProgressDialog(context, "");
				}
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				onLoad();
				HttpResult mHttpResult = ParseUtil.parseResult(result);
				if (mHttpResult.getCode() == 0) {
					Gson mGson = new Gson();
					NoticeList mNoticeL = mGson.fromJson(
							mHttpResult.getContent(), NoticeList.class);
					List<Notice> tempList = mNoticeL.getNotices();
					// An empty page changes nothing, even on a refresh, so earlier items stay
					// shown; setUI then shows the empty view only if the list was already empty.
					if (tempList != null && tempList.size() > 0) {
						if (!bottomRefreh) {
							mNoticeList.clear();
						}
						mNoticeList.addAll(tempList);
						mNoticeAdapter.changeList(mNoticeList);
						if (!bottomRefreh) {
							// Posted so the jump to the top happens after the list has taken in
							// the adapter change.
							mListView.post(new Runnable() {

								@Override
								public void run() {
									mListView.setSelection(0);

								}
							});
						}
					}
					// Runs only on code 0; an error reply leaves the list and empty view as they
					// were.
					setUI(mNoticeList);
				} else {
					String error_msg = mHttpResult.getError_message();
					if (!TextUtils.isEmpty(error_msg)) {
						ToastUtil.show(context, error_msg);
					}
				}
			}
		});
		return mTask;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.i(TAG, "position:" + position);
		// position 0 is the list header
		Notice notice = mNoticeList.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putLong("notice_id", notice.getId());
		IntentUtil.redirect(context, MessageDetailActivity.class, false,
				bundle);
	}
}

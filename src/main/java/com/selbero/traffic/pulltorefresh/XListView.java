/*
 * Extends ListView with a text header that shows the pull-to-refresh state and a tappable text
 * footer for loading more. onTouchEvent records where a press starts, updates the header while
 * dragging, and on release fires onRefresh or, with auto-load on, onLoadMore. The mRefreshing and
 * mLoading flags block repeat calls until the listener ends each state with stopRefresh or
 * stopLoadMore.
 */
package com.selbero.traffic.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with one header row (pull down at the top to refresh) and a footer row (tap to load
 * more). Header and footer are not list items, so item clicks keep position 0 for the header.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView mHeader;
	private TextView mFooter;
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mEnableAutoLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private String mRefreshTime = "";
	/**
	 * Holds the Y position of the current press, or -1 between gestures, so pulledDown stays false
	 * when no press was seen.
	 */
	private float mDownY = -1;
	/** Drag distance in pixels that counts as a pull. */
	private final float mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pull distance is 50 dp in pixels: at density 2, a drag must go past 100 px.
		mPullDistance = 50 * context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(pad, pad, pad, pad);
		// The header is added here, before any adapter is set. Passing false makes it
		// unselectable.
		addHeaderView(mHeader, null, false);
		updateHeader(false);

		// The footer is built now but attached only by setPullLoadEnable(true).
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Adds or removes the footer row.
	 */
	public void setPullLoadEnable(boolean enable) {
		// Checking the old flag keeps the footer from being added twice or removed when it is
		// absent.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooter);
		}
		mEnablePullLoad = enable;
	}

	/**
	 * When on, lifting the finger with the footer in view loads more.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeader(false);
	}

	public void stopRefresh() {
		mRefreshing = false;
		updateHeader(false);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void updateHeader(boolean release) {
		String state = mRefreshing ? "正在刷新..." : (release ? "松开刷新" : "下拉刷新");
		mHeader.setText(state + "\n最后更新：" + mRefreshTime);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private boolean pulledDown(MotionEvent ev) {
		// Returns true only when a press was recorded, the first row is showing and the drag has
		// gone down past mPullDistance.
		return mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - mDownY > mPullDistance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEnablePullRefresh && !mRefreshing) {
				updateHeader(pulledDown(ev));
			}
			break;
		case MotionEvent.ACTION_UP:
			// A refresh release takes precedence. Only otherwise can a release with the last row
			// visible (the footer, when attached) start auto-load.
			if (mEnablePullRefresh && !mRefreshing && mListener != null && pulledDown(ev)) {
				mRefreshing = true;
				updateHeader(false);
				mListener.onRefresh();
			} else if (mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mDownY = -1;
			break;
		}
		// The event still goes on to ListView so that scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}

/*
 * Wraps every subclass screen in the shared act_base title bar, which has a back button, a menu
 * button, a title and a right-hand text view. A subclass's setContentView adds its layout into the
 * content frame instead of replacing the window. The int overload also stores mRoot and then calls
 * initContentView, so subclasses look up their own views through mRoot. super.onCreate must run
 * before a subclass calls setContentView, because initView sets mInflater and mContentLayout.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;

public abstract class BaseActivity extends BaseThemeActivity {

	protected ImageView mBtnLeft, mBtnMenu;
	protected TextView mTvTitle, mTvMenu;
	protected LayoutInflater mInflater;
	protected View mRoot;
	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass's setContentView on purpose, because this class's own overload adds
		// into mContentLayout, which is still null at this point.
		super.setContentView(R.layout.act_base);
		initView();
		checkTokenStatus();
	}

	private void initView() {
		context = this;
		mContentLayout = (FrameLayout) findViewById(R.id.ik_fl_content);
		mBtnLeft = (ImageView) findViewById(R.id.ik_btn_back);
		mBtnLeft.setOnClickListener(mOnClickListener);
		mBtnMenu = (ImageView) findViewById(R.id.ik_btn_menu);
		mBtnMenu.setOnClickListener(mOnClickListener);
		mTvTitle = (TextView) findViewById(R.id.ik_tv_title);
		mTvMenu = (TextView) findViewById(R.id.ik_tv_menu);

		mInflater = getLayoutInflater();
		// Defaults: back button shown, menu button hidden.
		setLeftBtnVisible(true);
		setRightBtnVisible(false);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ik_btn_back:
				onLeftBtnClicked();
				break;
			case R.id.ik_btn_menu:
				onRightBtnClicked();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		View view = mInflater.inflate(layoutResID, null);
		// Index 0 places the view first among the frame's children.
		mContentLayout.addView(view, 0);
		mRoot = view;
		// Runs after mRoot is assigned, so initContentView can find views through mRoot.
		initContentView();
	}

	@Override
	public void setContentView(View view) {
		mContentLayout.addView(view, 0);
		// Unlike the int overload, this one does not call initContentView.
		mRoot = view;
	}

	/**
	 * 设置标题文字
	 * 
	 * @param title
	 */
	public void setMiddleTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 * 设置标题文字
	 * 
	 * @param res
	 */
	public void setMiddleTitle(int res) {
		mTvTitle.setText(res);
	}

	/**
	 * 设置右边文字
	 * 
	 * @param title
	 */
	public void setRightTitle(String title) {
		mTvMenu.setText(title);
	}

	/**
	 * 设置右边文字
	 * 
	 * @param res
	 */
	public void setRightTitle(int res) {
		mTvMenu.setText(res);
	}

	protected abstract void initContentView();

	protected void onLeftBtnClicked() {
		finish();
	}

	protected void onRightBtnClicked() {
		// The default menu action opens HomeActivity; subclasses override this method to change
		// it.
		IntentUtil.redirect(context, HomeActivity.class, false, null);
	}

	public void setLeftBtnVisible(boolean visible) {
		if (visible) {
			mBtnLeft.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the title's position does not move.
			mBtnLeft.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightBtnVisible(boolean visible) {
		if (visible) {
			mBtnMenu.setVisibility(View.VISIBLE);
		} else {
			mBtnMenu.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightTvVisible(boolean visible) {
		if (visible) {
			mTvMenu.setVisibility(View.VISIBLE);
		} else {
			mTvMenu.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightTvOnClickListener(View.OnClickListener onClickListener) {
		mTvMenu.setOnClickListener(onClickListener);
	}

}

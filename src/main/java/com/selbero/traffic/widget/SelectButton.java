/*
 * Toggle-style button made of a text label, a check icon and a background, all inflated into this
 * frame. setSelected switches icon visibility, background drawable and text colour together and
 * records the state, which getSelectedStatus returns.
 */
package com.selbero.traffic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.traffic.R;

/**
 * 选择按钮
 */
public class SelectButton extends FrameLayout {

	/**
	 * These children are looked up in onFinishInflate, which the framework calls when this view is
	 * inflated from XML; the setters below need it to have run.
	 */
	private TextView selectedButton;
	private ImageView selectedIcon;
	/**
	 * Starts false, but until setSelected is first called the look is whatever the layout defines.
	 */
	private boolean selectedStatus = false;
	private FrameLayout root;

	public SelectButton(Context context) {
		this(context, null);
	}

	public SelectButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.ec_widget_select_button_rl, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectedButton = (TextView) findViewById(R.id.ec_btn_select);
		selectedIcon = (ImageView) findViewById(R.id.ec_iv_select);
		root = (FrameLayout)findViewById(R.id.select_btn_root);
	}
	/**
	 * 
	 * @return 获取按钮的选择状态
	 */
	public boolean getSelectedStatus(){
		return selectedStatus;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 *            字体大小
	 */
	public void setTextSize(float size) {
		selectedButton.setTextSize(size);
	}

	/**
	 * 设置text
	 * 
	 * @param str
	 *            要设置的内容
	 */
	public void setText(String str) {
		selectedButton.setText(str);

	}
	
	/**
	 * Does not call super, so View's own selected state stays unchanged and only selectedStatus
	 * tracks the choice.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			selectedIcon.setVisibility(View.VISIBLE);
			selectedStatus = true;
			root.setBackgroundResource(R.drawable.bg_btn_green);
			selectedButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			selectedIcon.setVisibility(View.GONE);
			root.setBackgroundResource(R.drawable.bg_btn_get_code_d);
			selectedButton.setTextColor(getResources().getColor(R.color.black));
			selectedStatus = false;
		}
	}
}

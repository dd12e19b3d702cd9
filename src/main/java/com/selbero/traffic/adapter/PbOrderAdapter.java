/*
 * Fills a ListView with one row per Order, showing its display id, location, creation time,
 * customer and a coloured status label. getView inflates item_pb_order only when there is no row
 * to recycle and keeps that row's TextViews in a ViewHoldPb tag. bindData then fills those views
 * and hands the status label to setOrderState. The list is shared with the caller by reference
 * until changeList replaces it and asks the ListView to redraw.
 */
package com.selbero.traffic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.TimeUtil;

import java.util.List;

public class PbOrderAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	/**
	 * getCount calls size() on this with no null check, so the constructor must be given a
	 * non-null list.
	 */
	private List<Order> mOrderList;
	private Context mContext;

	public PbOrderAdapter(Context context, List<Order> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mOrderList = list;
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when items are inserted or removed
		// ahead of it.
		return position;
	}

	public void changeList(List<Order> mlist) {
		// A null list is ignored: the old rows stay and no redraw is requested.
		if (mlist != null) {
			this.mOrderList = mlist;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldPb mViewHold = null;
		// With no recycled view, a new row is inflated and its TextViews are found once and stored
		// in the tag. A recycled row reuses that tag, so every row passed back in must have been
		// built here.
		if (convertView == null) {
			mViewHold = new ViewHoldPb();
			convertView = mLayoutInflater.inflate(R.layout.item_pb_order, null);
			mViewHold.ec_tv_order_num = (TextView) convertView.findViewById(R.id.ec_tv_order_num);
			mViewHold.ec_tv_location = (TextView) convertView.findViewById(R.id.ec_tv_location);
			mViewHold.ec_tv_user_name = (TextView) convertView.findViewById(R.id.ec_tv_name);
			mViewHold.ec_tv_time = (TextView) convertView.findViewById(R.id.ec_tv_time);
			mViewHold.ec_tv_state = (TextView) convertView.findViewById(R.id.ec_tv_state);
			convertView.setTag(mViewHold);
		} else {
			mViewHold = (ViewHoldPb) convertView.getTag();
		}
		Order mOrder = mOrderList.get(position);
		bindData(mViewHold, mOrder);
		return convertView;
	}

	private void bindData(ViewHoldPb viewHold, Order mOrder) {
		viewHold.ec_tv_order_num.setText(mOrder.getDisplay_id());
		viewHold.ec_tv_location.setText(mOrder.getLocation());
		// The stored time is divided by 1000 with integer division before TimeUtil formats it, so
		// 1234567 becomes 1234.
		viewHold.ec_tv_time.setText(TimeUtil.sToDate3(mOrder.getCreate_datetime() / 1000L));
		User mUser = mOrder.getUser();
		String mUserInfo;
		// The placeholder is shown when there is no user or the name or phone is empty. Otherwise
		// the appellation and phone are shown together, as in "A(123)". The name is checked here
		// but not shown.
		if (mUser == null || TextUtils.isEmpty(mUser.getName()) || TextUtils.isEmpty(mUser.getPhone())) {
			mUserInfo = "无";
		} else {
			mUserInfo = mUser.getAppellation() + "(" + mUser.getPhone() + ")";
		}
		viewHold.ec_tv_user_name.setText(mUserInfo);
		setOrderState(viewHold, mOrder);
	}

	private void setOrderState(ViewHoldPb viewHold, Order mOrder) {
		// The label starts empty, so an unrecognised state clears its text, while its colour stays
		// whatever this recycled row last had.
		String stateStr = "";
		// equals is called on getState(), so every order needs a non-null state. The first five
		// states are coloured red and the last two ec_green.
		if (mOrder.getState().equals("WaitingConfirm")) {
			stateStr = "等待确认";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (mOrder.getState().equals("WaitingPerambulate")) {
			stateStr = "等待查勘";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (mOrder.getState().equals("Perambulating")) {
			stateStr = "查勘中";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (mOrder.getState().equals("Complete")) {
			stateStr = "完成";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (mOrder.getState().equals("Failured")) {
			stateStr = ("失败");
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (mOrder.getState().equals("Cancelled")) {
			stateStr = "取消";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.ec_green));
		} else if (mOrder.getState().equals("WaitingComplete")) {
			stateStr = "等待完成";
			viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.ec_green));
		}
		viewHold.ec_tv_state.setText(stateStr);
	}

	class ViewHoldPb {
		TextView ec_tv_user_name;
		TextView ec_tv_time;
		TextView ec_tv_order_num;
		TextView ec_tv_location;
		TextView ec_tv_state;
	}
}

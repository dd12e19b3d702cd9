/*
 * Lists repair items, each row showing a name, hours and a coloured price with who pays it, and
 * can stretch its ListView to show every row. getView inflates repair_item_detail_layout when no
 * row can be reused, keeps three TextViews in a ViewHolder and fills them from the
 * RepairItemEntity at that position. dataChange replaces the list, notifies observers and then
 * calls getTotalHeightofListView on the ListView given to the constructor. That method measures
 * every row and sets the ListView's height to the rows' total plus the dividers between them.
 */
package com.selbero.traffic.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.RepairItemEntity;
import com.selbero.traffic.util.TextUtil;

import java.util.List;

/**
 * Ec 修理项目
 * 
 */

public class RepairItemAdapter extends BaseAdapter {
	private List<RepairItemEntity> repairItemEntityList;
	private Context context;
	/**
	 * Kept only so that dataChange can resize it; it should be the ListView this adapter is
	 * attached to.
	 */
	private ListView listView;

	public RepairItemAdapter(Context context,
			List<RepairItemEntity> repairItemEntityList, ListView listView) {
		this.context = context;
		this.repairItemEntityList = repairItemEntityList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so dataChange may be passed null.
		return repairItemEntityList == null ? 0 : repairItemEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return repairItemEntityList == null ? null : repairItemEntityList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.repair_item_detail_layout, null);
			holder = new ViewHolder();
			holder.repairItemCostTv = (TextView) convertView
					.findViewById(R.id.repair_item_price);
			holder.repairItemNameTv = (TextView) convertView
					.findViewById(R.id.repair_item_name);
			holder.repairItemTimeTv = (TextView) convertView
					.findViewById(R.id.repair_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are filled only when an entity exists; a null entity leaves the recycled row
		// showing its previous text.
		if (repairItemEntityList != null && repairItemEntityList.size() > 0) {
			RepairItemEntity entity = repairItemEntityList.get(position);
			if (entity != null) {
				holder.repairItemNameTv.setText(TextUtil
						.getStringContent(entity.item_name));
				holder.repairItemTimeTv.setText(TextUtil
						.getStringContent(String.valueOf(entity.quantity))
						+ "工时");
				String payText;
				// Only the exact value "N" means the user pays; any other value shows the
				// insurance text. equals is called on insured_flag, so it must not be null.
				if (entity.insured_flag.equals("N")) {
					payText = "用户付款";
				} else {
					payText = "保险赔付";
				}
				// The amount gets the yuan suffix, so 120 becomes "120元", and Html.fromHtml turns
				// the font tags into coloured spans.
				holder.repairItemCostTv.setText(Html.fromHtml(dealColorString(
						entity.amount + "元", payText)));
			}
		}
		return convertView;
	}

	private String dealColorString(String money, String text) {
		StringBuffer sb = new StringBuffer();
		// With "120元" and a pay text, the money and the opening bracket come out grey (#c4c4c4),
		// the pay text green (#38be69) and the closing bracket grey.
		sb.append("<font color=\"#c4c4c4\">").append(money + "(</font>")
				.append("<font color=\"#38be69\">").append(text + "</font>")
				.append("<font color=\"#c4c4c4\">").append(")</font>");
		return sb.toString();
	}

	class ViewHolder {
		TextView repairItemNameTv;
		TextView repairItemTimeTv;
		TextView repairItemCostTv;
	}

	public void dataChange(List<RepairItemEntity> entities) {
		this.repairItemEntityList = entities;
		this.notifyDataSetChanged();
		// The height is measured after the list is swapped, because it is computed from the
		// adapter the ListView currently holds.
		getTotalHeightofListView(listView);
	}

	/**
	 * ListView高度
	 */
	public static void getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh with no recycled view and measured with no size limit, so its
		// measured height is its natural height.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
			Log.w("HEIGHT" + i, String.valueOf(totalHeight));
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are only counted between rows. For example, three 100px rows with a 2px divider
		// give 300 + 2 × 2 = 304.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// requestLayout makes the new height take effect on the next layout pass.
		listView.requestLayout();
	}
}

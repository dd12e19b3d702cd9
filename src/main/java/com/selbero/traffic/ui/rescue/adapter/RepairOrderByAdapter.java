/*
 * Shows sort choices as single-line text rows and highlights the one at currentIndex.
 * setCurrentIndex changes that index and redraws the list.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.traffic.R;

import java.util.List;

/**
 * Sort choices for the repair-factory list. The current choice is shown in green.
 */
public class RepairOrderByAdapter extends BaseAdapter {

	private Context context;
	private List<String> selections;
	/**
	 * Starts at 0, so the first choice is highlighted until setCurrentIndex is called. An index
	 * outside the list highlights nothing.
	 */
	private int currentIndex;

	public RepairOrderByAdapter(Context context, List<String> selections) {
		this.context = context;
		this.selections = selections;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return selections.size();
	}

	@Override
	public Object getItem(int position) {
		return selections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(selections.get(position));
		// Both colours are set on every call because rows are recycled; otherwise a reused row
		// that was green would stay green.
		tv.setTextColor(context.getResources().getColor(
				position == currentIndex ? R.color.ec_green : R.color.black));
		return convertView;
	}
}

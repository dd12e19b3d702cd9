/*
 * Feeds an ExpandableListView from two parallel lists. Each group row shows a sub-brand's name_cn
 * from subBrands, and its child rows show the series of the models found at the same index in
 * models. Group and child ids are plain positions and hasStableIds is false, so ids shift whenever
 * the lists are reordered.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.CarModel;
import com.selbero.traffic.model.CarSubBrand;

import java.util.List;

/**
 * Groups are sub-brands (name_cn), children are one model per series (series). The two lists share
 * indices.
 */
public class CarSeriesAdapter extends BaseExpandableListAdapter {

	private List<CarSubBrand> subBrands;
	/**
	 * models.get(i) must exist for every group index i. A shorter outer list makes
	 * getChildrenCount throw IndexOutOfBoundsException.
	 */
	private List<List<CarModel>> models;
	private Context context;

	public CarSeriesAdapter(List<CarSubBrand> subBrands, List<List<CarModel>> models, Context context) {
		this.subBrands = subBrands;
		this.models = models;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return subBrands.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return models.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subBrands.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return models.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so an id alone does not identify a child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent and then reused through convertView, so later
			// calls only reset its text.
			convertView = LayoutInflater.from(context).inflate(R.layout.car_series_group_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.car_series_group_item_tv);
		tv.setText(subBrands.get(groupPosition).name_cn);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_series_child_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.car_series_child_item_tv);
		tv.setText(models.get(groupPosition).get(childPosition).series);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

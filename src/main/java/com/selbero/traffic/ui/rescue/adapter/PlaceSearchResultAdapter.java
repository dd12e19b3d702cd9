/*
 * Lists place search results in two-line rows. changeList swaps in a new result list and refreshes
 * the view.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.traffic.model.SearchPlaceEntity;

import java.util.List;

/**
 * Place search results: the place name on the first line, its address on the second.
 */
public class PlaceSearchResultAdapter extends BaseAdapter {

	private List<SearchPlaceEntity> places;
	private Context context;

	public PlaceSearchResultAdapter(List<SearchPlaceEntity> places, Context context) {
		this.places = places;
		this.context = context;
	}

	public void changeList(List<SearchPlaceEntity> places) {
		// Stores the passed list itself rather than a copy, so later changes to that list appear
		// after the next notifyDataSetChanged.
		this.places = places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it. Recycled rows skip this step and only get new text.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		SearchPlaceEntity place = places.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(place.searchName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(place.address);
		return convertView;
	}
}

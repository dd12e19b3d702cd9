/*
 * Lists the models of one sub-brand that match a given release year and series. It sends the
 * tapped model to AddCarInfoActivity under "carModle", the key that screen reads in onResume.
 * Filtering runs in initContentView before the adapter is attached, so the adapter sees the final
 * list.
 */
package com.selbero.traffic.ui.rescue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.model.CarModel;
import com.selbero.traffic.model.CarSubBrand;
import com.selbero.traffic.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CarModelSelectActivity extends BaseActivity {

	private ListView carModelLv;
	private CarSubBrand subBrand;
	private int year;
	private String series;
	private List<CarModel> models = new ArrayList<CarModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_series_year);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("请选择车型");
		setRightBtnVisible(false);
		carModelLv = (ListView) mRoot.findViewById(R.id.car_series_year_lv);

		initData();
		carModelLv.setAdapter(new CarModelAdapter());
		carModelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("carModle", models.get(position));
				IntentUtil.redirect(CarModelSelectActivity.this,
						AddCarInfoActivity.class, true, bundle, true);
			}
		});
	}

	/**
	 * Requires the "subBrand", "year" and "series" extras; a missing bundle or sub-brand throws. A
	 * model is kept only if both year and series match, e.g. year 2015 and series S keep a 2015 S
	 * model but drop a 2014 S one.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		subBrand = (CarSubBrand) bundle.getSerializable("subBrand");
		year = bundle.getInt("year");
		series = bundle.getString("series");
		for (CarModel carModel : subBrand.models) {
			if (carModel.year_of_release == year && carModel.series.equals(series)) {
				models.add(carModel);
			}
		}
	}

	class CarModelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CarModelSelectActivity.this)
						.inflate(R.layout.car_series_group_item, null);
			}
			TextView carSerialGroupTv = (TextView) convertView
					.findViewById(R.id.car_series_group_item_tv);
			// Each bound row gets a white background before its model name is set.
			if (models != null && models.size() > 0) {
				carSerialGroupTv.setBackgroundColor(getResources().getColor(
						R.color.white));
				carSerialGroupTv.setText(models.get(position).name_cn);
			}
			return convertView;
		}

	}

}

/*
 * Builds the second step of a car model picker, which lists the distinct release years of one
 * series within a sub-brand. initContentView wires the list, and initData reads the sub-brand and
 * series name from the launching intent's extras, keeps the models of that series, and hands them
 * to dataFilter. dataFilter keeps one model per year and sorts the result by year, ascending. The
 * resulting list in data is shared by YearsAdapter for display and by the click handler, which
 * forwards the sub-brand, the tapped year and the series to CarModelSelectActivity.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 汽车型号选择,第二步年份选择
 *
 */
public class CarSeriesYearSelectActivity extends BaseActivity{
	private ListView yearsLv;
	/**
	 * One model per distinct release year, ascending; list positions map straight to indexes here.
	 */
	private List<CarModel> data;
	private ArrayList<String> years;
	private CarSubBrand subBrand;
	private String series;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_series_year);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("请选择年份");
		setRightBtnVisible(false);
		yearsLv=(ListView) mRoot.findViewById(R.id.car_series_year_lv);
		initData();

		YearsAdapter adapter=new YearsAdapter();
		yearsLv.setAdapter(adapter);
		yearsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data=new Bundle();
				data.putSerializable("subBrand", subBrand);
				// The local Bundle named data hides the field, so the outer instance is named to
				// reach the filtered model list; the row's year comes from the model at the same
				// position.
				data.putInt("year", CarSeriesYearSelectActivity.this.data.get(position).year_of_release);
				data.putString("series", series);
				IntentUtil.redirect(CarSeriesYearSelectActivity.this, CarModelSelectActivity.class, false, data);
			}
		});

	}
	private void initData(){
		// Requires the extras "subBrand" (a serialized CarSubBrand) and "series" from the previous
		// screen.
		Bundle data=getIntent().getExtras();
		subBrand=(CarSubBrand) data.getSerializable("subBrand");
		series=data.getString("series");
		List<CarModel> models=subBrand.models;
		// This local list hides the series field, so the comparison below uses this.series to
		// match against the name from the extras.
		List<CarModel> series=new ArrayList<CarModel>();
		this.data=new ArrayList<CarModel>();
		for (CarModel model : models) {
			if(model.series.equals(this.series)){
				series.add(model);
			}
		}
		this.data.addAll(dataFilter(series));
	}
	/**
	 * 数据按年份排序,去重
	 */
	private List<CarModel> dataFilter(List<CarModel> list){
		List<CarModel> result=new ArrayList<CarModel>();
		if(list == null || list.size()<1){
			return result;
		}else{
			// The first model seen for a year wins; later models with the same year are dropped.
			// For years 2012, 2010, 2012 this keeps 2012 and 2010.
			for (CarModel temp : list) {
				if(result.size() < 1){
					result.add(temp);
				}else{
					boolean isExist=false;
					for (CarModel model : result) {
							if(temp.year_of_release == model.year_of_release){
								isExist=true;
								break;
							}
					}
					if(!isExist){
						result.add(temp);
					}
				}
			}
			Comparator comparator=new SortComparator();
			// Sorting after deduplication turns 2012, 2010 into 2010, 2012.
			Collections.sort(result, comparator);
		}
		return result;
	}

	/**
	 * 数据按年份排序比较器
	 */
	class SortComparator implements Comparator{
		@Override
		public int compare(Object first, Object second) {
			CarModel a=(CarModel) first;
			CarModel b=(CarModel) second;
			// Negative, zero or positive as a's year is earlier, equal or later, giving ascending
			// order.
			return a.year_of_release-b.year_of_release;
		}

	}
	class YearsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A fresh row is inflated only when no recycled view is offered; otherwise the old
				// row is reused and its text overwritten.
				convertView=LayoutInflater.from(CarSeriesYearSelectActivity.this).inflate(R.layout.car_series_child_item, null);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.car_series_child_item_tv);
			if(data != null && data.size()>0){
				tv.setText(String.valueOf((data.get(position).year_of_release)));
			}
			return convertView;
		}

	}
}

/*
 * Shows a brand's logo and name above an expandable list, with one group per sub-brand and one
 * entry per distinct series under each. Tapping a series opens CarSeriesYearSelectActivity with
 * the sub-brand and the series name. All groups are expanded and cannot be collapsed. The "brand"
 * extra drives everything; any failure while loading it is printed and leaves the list empty.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.model.CarModel;
import com.selbero.traffic.model.CarSubBrand;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.ui.rescue.adapter.CarSeriesAdapter;
import com.selbero.traffic.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesSelectActivity extends BaseActivity{
	
	private ImageView carSeriesIcon;
	private TextView carSeriesName;
	private ExpandableListView carSeriesList;
	/**
	 * Kept parallel to subBrands: data.get(i) holds the series entries for subBrands.get(i), so
	 * both lists are cleared and filled together.
	 */
	private List<List<CarModel>> data = new ArrayList<List<CarModel>>();
	private CarBrand brand;
	private List<CarSubBrand> subBrands = new ArrayList<CarSubBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_car_series_select);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("请选择车系");
		setRightBtnVisible(false);
		carSeriesIcon = (ImageView) mRoot.findViewById(R.id.ec_iv_select_car_series_icon);
		carSeriesName = (TextView) mRoot.findViewById(R.id.ec_tv_select_car_series_name);
		carSeriesList = (ExpandableListView) mRoot.findViewById(R.id.ec_ex_lv_car_series);
		
		carSeriesList.setChildIndicator(null);  
		carSeriesList.setGroupIndicator(null); 
		carSeriesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("subBrand", subBrands.get(groupPosition));
				bundle.putString("series", data.get(groupPosition).get(childPosition).series);
				IntentUtil.redirect(CarSeriesSelectActivity.this, CarSeriesYearSelectActivity.class, false, bundle);
				// Returning false leaves the child click unconsumed by this listener.
				return false;
			}
		});
		carSeriesList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the expanded groups stay open.
				return true;
			}
		});
		initData();
	}
	
	private void initData() {
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			brand = (CarBrand) bundle.getSerializable("brand");
			subBrands.clear();
			subBrands.addAll(brand.sub_brands);
			data.clear();
			for (int i = 0; i < subBrands.size(); i++) {
				CarSubBrand subBrand = subBrands.get(i);
				List<CarModel> models = subBrand.models;
				data.add(dataFilter(models));
			}
			CarSeriesAdapter adapter = new CarSeriesAdapter(subBrands, data, this);
			carSeriesList.setAdapter(adapter);
			for (int i = 0; i < subBrands.size(); i++) {
				carSeriesList.expandGroup(i);
			}
			setView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the first model of each series in original order, comparing by the series string. For
	 * example, models in series A, B, A give the first A model and the B model. Null or empty
	 * input gives an empty list.
	 */
	private List<CarModel> dataFilter(List<CarModel> models){
		List<CarModel> carModels = new ArrayList<CarModel>();
		if(models != null && models.size() >= 1){
			for (CarModel carModel : models) {
				if(carModels.size() < 1){
					carModels.add(carModel);
				}else{
					boolean isExist = false;
					for (CarModel keptModel : carModels) {
						if(carModel.series.equals(keptModel.series)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						carModels.add(carModel);
					}
				}
			}
		}
		return carModels;
	}
	
	private void setView(){
		String carIcon = Urls.HOST + brand.logo_url;
		// The logo is loaded only when the joined URL contains http, using the application's
		// cached image options.
		if (carIcon.contains("http")) { // 网络图片
			ImageLoader.getInstance().displayImage(carIcon, carSeriesIcon,
					TrafficApplication.getInstance().imageOptions_Cache);
		}
		carSeriesName.setText(brand.name_cn);
	}

}

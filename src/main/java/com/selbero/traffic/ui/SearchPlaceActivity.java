/*
 * Lets the user pick a destination by typing a keyword and choosing from matching places in the
 * stored city. onCreate creates a PoiSearch and registers this activity as its listener. Each edit
 * that leaves a non-empty keyword starts a city search, and onGetPoiResult rebuilds placeEntities
 * from the returned places and shows or hides the result list. Tapping a row returns that
 * SearchPlaceEntity to the caller as the selectPlace extra with RESULT_OK. placeEntities is the
 * list shared by the adapter, the search callback and the click handler, and the PoiSearch is
 * destroyed in onDestroy.
 */
package com.selbero.traffic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.selbero.traffic.R;
import com.selbero.traffic.db.XMLDB;
import com.selbero.traffic.model.SearchPlaceEntity;
import com.selbero.traffic.ui.rescue.adapter.PlaceSearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaceActivity extends BaseActivity implements OnGetPoiSearchResultListener{

	private SuggestionSearch mSuggestionSearch = null;
	private PlaceSearchResultAdapter adapter;
	private AutoCompleteTextView editWhere;
	private PoiSearch poiSearch;
	
	private ListView resultListview;
	/**
	 * City name read from XMLDB under the key "city"; every search is limited to it.
	 */
	private String currentCity;
	private String keywords;
	private List<SearchPlaceEntity> placeEntities = new ArrayList<SearchPlaceEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_self_optional_destination);
		
		// 初始化搜索模块，注册事件监听  
		poiSearch = PoiSearch.newInstance();  
		poiSearch.setOnGetPoiSearchResultListener(this); 
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("自选目的地");
		setRightBtnVisible(false);
		currentCity = XMLDB.getInstance(SearchPlaceActivity.this).getStringValue("city");
		
		editWhere = (AutoCompleteTextView) findViewById(R.id.search_et);
		editWhere.setFocusable(true);
		resultListview = (ListView) findViewById(R.id.search_result_lv);
		final InputMethodManager inputManager = (InputMethodManager) editWhere.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, which opens it when it is hidden so the user can type
		// straight away.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		bindEvent();

	}
	
	
	/**
	 * 绑定事件
	 */
	private void bindEvent(){
		editWhere.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable ed) {
				// Every edit starts a new search; clearing the text only hides the list and leaves
				// placeEntities as it was.
				keywords = ed.toString();
				if (TextUtils.isEmpty(keywords)) {
					resultListview.setVisibility(View.GONE);
				} else {
					poiSearch.searchInCity((new PoiCitySearchOption())  
					    .city(currentCity)  //  城市  
					    .keyword(keywords));  //关键字  
				}
				
				
			}
		});
		
		adapter = new PlaceSearchResultAdapter(placeEntities, SearchPlaceActivity.this);
		resultListview.setAdapter(adapter);
		resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中项处理
				Bundle mapData = new Bundle();
				// The position indexes placeEntities, the same list that was given to the adapter.
				mapData.putSerializable("selectPlace", placeEntities.get(position));
				Intent intent=new Intent();
				intent.putExtras(mapData);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**  释放 */
		poiSearch.destroy();
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) {

		// A null result or a not-found code clears the list and hides it.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(SearchPlaceActivity.this, "未找到结果", Toast.LENGTH_LONG)
					.show();
			placeEntities.clear();
			resultListview.setVisibility(View.GONE);
			return;
		}

		// A POI without a location is skipped, as it cannot be chosen as a place. Any exception
		// is turned into the same "not found" toast.
		try {
			// For any other error code the list is not rebuilt, so the previous entries are shown
			// again if there are any.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				placeEntities.clear(); 
				
				List<PoiInfo> poiList = result.getAllPoi();
				for (PoiInfo p : poiList) {
					if (p.location == null) {
						continue;
					}
					SearchPlaceEntity en = new SearchPlaceEntity();

					en.address = p.address;
					en.cityName = p.city;
					en.searchName = p.name;

					en.longitude = p.location.longitude;
					en.latitude = p.location.latitude;
					placeEntities.add(en);
				}

			}

			if (placeEntities != null && placeEntities.size() > 0) {

				resultListview.setVisibility(View.VISIBLE);
				adapter.changeList(placeEntities);
				
			} else {
				resultListview.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SearchPlaceActivity.this, "未找到结果", Toast.LENGTH_LONG)
			.show();
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail results are only written to the log.
		Log.i("onGetPoiDetailResult", " onGetPoiDetailResult == " + result.toString());
	}

}

/*
 * Shows car brands in a list with a letter side bar, using brand data fetched from a server and
 * cached locally under a version number. onCreate starts the download in initData, creates the
 * adapter over the still-empty carSorts list, then binds the list and side bar in initView. When
 * the download succeeds, getCarModels chooses between the server copy and the cached copy and
 * pushes the brands into the adapter. Touching a letter on the side bar scrolls the list to the
 * first brand filed under that letter.
 */
package com.selbero.traffic.ui.rescue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetCarBrandInfo;
import com.selbero.traffic.db.XMLDB;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.model.CarModelResponseEntity;
import com.selbero.traffic.model.CarSort;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.util.CharacterParserUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

//汽车关联界面
public class CarSortActivity extends BaseActivity {
	private static final String TAG = CarSortActivity.class.getSimpleName();
	private List<CarBrand> carSorts = new ArrayList<CarBrand>();
	private ListView carList;
	private SideBar sideBar;// 右边字母导航
	private TextView sideView;// 字母导航选中时显示的字母
	private CharacterParserUtil characterParserUtil;
	private SortListViewAdater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		setContentView(R.layout.cart_sort_layout);
		initData();
		initView();
	}

	/**
	 * The download is only started here, and the adapter is created right after it; onPostExecute
	 * relies on that adapter to show the brands.
	 */
	private void initData() {
		getCarModels();
		adapter = new SortListViewAdater(this, carSorts, true);
		characterParserUtil = new CharacterParserUtil();

	}

	private void initView() {
		carList = (ListView) findViewById(R.id.car_lv);
		carList.setAdapter(adapter);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// The letter popup is inflated without a parent and handed to the side bar, which shows
		// the letter being touched.
		sideView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.side_bar_list_position, null);
		sideBar.setTextView(sideView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(letter.charAt(0));
				// -1 means no brand is filed under that letter, so the list stays where it is.
				if (position != -1) {
					carList.setSelection(position);
				}
			}
		});
	}

	/**
	 * 按名称拼音首字母A~Z设置排序字母,其他为#
	 */
	private List<CarSort> dealData(List<CarSort> carSorts) {
		List<CarSort> result = new ArrayList<CarSort>();
		for (int i = 0; i < carSorts.size(); i++) {
			CarSort cs = carSorts.get(i);
			// 汉字转换成拼音
			String pinyin = characterParserUtil.getSelling(cs.getName());
			// Only the first pinyin character is used, uppercased; for a name whose pinyin starts
			// with "b" the letter is "B", while digits or symbols fall to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				cs.setSortLetters(sortString.toUpperCase());
			} else {
				cs.setSortLetters("#");
			}
			result.add(cs);
		}
		return result;
	}

	@Override
	protected void initContentView() {
		setMiddleTitle(R.string.cart_sort_title);
	}

	/**
	 * 从服务器下载汽车型号表
	 */
	private void getCarModels() {
		GetCarBrandInfo task = new GetCarBrandInfo(this);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				HttpResult re = ParseUtil.parseResult(result);
				XMLDB db = XMLDB.getInstance(CarSortActivity.this);
				// Code 0 is the success case; for any other code nothing is shown and the cache is
				// left untouched.
				if (re.getCode() == 0) {
					String content = re.getContent();
					Gson gson = new Gson();
					if (!TextUtils.isEmpty(content)) {
						CarModelResponseEntity models = gson.fromJson(content,
								CarModelResponseEntity.class);
						long versionId=db.getLongValue("carInfoVersion");
						// The server copy is cached only when it is newer; with stored version 3
						// and server version 5, the content and 5 are saved. Stored version 5
						// against server 5 reads the cached copy instead.
						if(versionId<models.version_id){
							db.saveStringValue("carInfo", content);
							db.saveLongValue("carInfoVersion", models.version_id);
						}else{
							//本地版本不旧,使用本地数据
							String m=db.getStringValue("carInfo");
							// If the cache is empty despite a stored version, the server copy
							// parsed above is kept.
							if(!TextUtils.isEmpty(m)){
								models=gson.fromJson(m,CarModelResponseEntity.class);
							}
						}
						//汽车品牌
						carSorts=models.brands;
						adapter.updateListView(carSorts);
					}
				}
			}
		});
		// The user's saved token is the task's only argument.
		task.execute(SpUtil.getInstance(this).getUserToken());
	}
}

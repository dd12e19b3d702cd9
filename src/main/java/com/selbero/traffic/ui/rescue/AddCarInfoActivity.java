/*
 * Lets the user add a car, or edit one passed in as "carInfo". The plate is built from a province
 * pick, a city-letter pick and a typed tail, and the user also chooses a car model and one or two
 * insurers with policy numbers before the car is sent with AddCarAsyncTask. On create, the form is
 * filled from the car and GetConfigAsyncTask starts; its reply fills the two plate-prefix lists
 * shown in drop-down popups. Insurers come back through onActivityResult, while the model comes
 * back as the "carModle" extra read in onResume. Saving validates in a fixed order and closes the
 * screen only when the server returns code 0.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.AddCarAsyncTask;
import com.selbero.traffic.async.GetConfigAsyncTask;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.model.CarModel;
import com.selbero.traffic.model.ConfigResponseEntity;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Insurance;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.ui.SelectInsuranceActivity;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class AddCarInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each code is used both as the request code and as the "requestCode" extra handed to
	 * SelectInsuranceActivity. onActivityResult matches the returned result code against the first
	 * two.
	 */
	public static int SELECT_COMPULSORY_INSURANCE_RQUSET_CODE = 100;
	public static int SELECT_BUSINESS_INSURANCE_RQUSET_CODE = 101;
	public static int SELECT_CAR_SORT_RQUSET_CODE = 102;
	
	private LinearLayout selectCarSeries;
	private TextView carSeries;
    private TextView provinceSelect;
    private TextView cityLevelCodeSelect;
	private EditText carPlatEndNumber;
	private LinearLayout selectCompulsoryInsurance;
	private TextView compulsoryInsuranceNameTv;
	private EditText compulsoryInsuranceOrder;
	private LinearLayout selectBusinessInsurance;
	private TextView businessInsuranceNameTv;
	private EditText businessInsuranceOrder;
	private Button saveAddCar;
	/**
	 * Model taken from the "carModle" extra. It stays null until one is picked, and while null a
	 * new car cannot be saved.
	 */
	private CarModel model;
	/**
	 * Car being edited; null means a new car. It decides add versus update in addCarAsync, and
	 * which insurer and model ids fall back to the stored ones.
	 */
	private Car myCar;
	/**
	 * Insurers picked in this session. Null means none was picked; for an edit, the stored id is
	 * then kept.
	 */
	private Insurance compulsoryInsurance;
	private Insurance businessInsurance;

    /**
     * Plate-prefix choices filled by getCarConfig. They stay empty until the reply arrives, so a
     * popup opened earlier lists nothing.
     */
    private List<String> proviceConfigs=new ArrayList<>();
    private List<String> cityConfigs=new ArrayList<>();
    private LinearLayout provinceSelectContent;
    private LinearLayout cityLevelSelectContent;
    /**
     * Set from the edited plate or from the config defaults. Popup picks change only the
     * TextViews, and saving reads those TextViews.
     */
    private String currentProvince;
    private String currentCity;
    private List<String> noList=new ArrayList<>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView dereferences the view fields bound in initContentView, so those must already be
		// bound at this point.
		setContentView(R.layout.act_add_car_info);
		// The car to edit is shown once; later resumes keep what the user has changed.
		setView((Car) getIntent().getSerializableExtra("carInfo"));

        // The config reply sets default prefixes only when no car is being edited, so the plate
        // loaded by setView is not overwritten.
        getCarConfig();
	}

	
	/**
	 * Extras are read again on every resume so that a model delivered through onNewIntent is
	 * picked up. If the bundle lacks a key, the matching field is reset to null; onNewIntent
	 * carries the car being edited over. The car's values are put on the form in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			model = (CarModel) bundle.getSerializable("carModle");
			myCar = (Car) bundle.getSerializable("carInfo");
		}
		if (model != null) {
			carSeries.setText(model.name_cn);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including the one in onResume, return this intent
		// instead of the launching one.
		intent.putExtra("carInfo", myCar);
		setIntent(intent);
	}
	@Override
	protected void initContentView() {
		setMiddleTitle(R.string.pc_dlg_add_car);
		setRightBtnVisible(false);
		selectCarSeries = (LinearLayout) mRoot
				.findViewById(R.id.ec_add_car_select_series);
		carSeries = (TextView) mRoot.findViewById(R.id.ec_add_car_series_tv);
		if (model != null) {
			carSeries.setText(model.name_cn);
		}

        // 车牌
        provinceSelect = (TextView) mRoot.findViewById(R.id.province_short_name);
        cityLevelCodeSelect= (TextView) mRoot.findViewById(R.id.city_level_code);
        carPlatEndNumber = (EditText) mRoot
                .findViewById(R.id.license_plate_end_et_number);
		// 交强险
		selectCompulsoryInsurance = (LinearLayout) mRoot
				.findViewById(R.id.select_compulsory_insurance);
		compulsoryInsuranceNameTv = (TextView) mRoot
				.findViewById(R.id.add_insurance_company_name);
		compulsoryInsuranceOrder = (EditText) mRoot
				.findViewById(R.id.insurance_policyno_et_number);
		// 商业险
		selectBusinessInsurance = (LinearLayout) mRoot
				.findViewById(R.id.select_business_insurance);
		businessInsuranceNameTv = (TextView) mRoot
				.findViewById(R.id.add_insurance_business_name);
		businessInsuranceOrder = (EditText) mRoot
				.findViewById(R.id.insurance_business_et_number);
        provinceSelectContent= (LinearLayout) mRoot.findViewById(R.id.ll_provice_select);
        cityLevelSelectContent= (LinearLayout) mRoot.findViewById(R.id.ll_city_select);

		saveAddCar = (Button) mRoot.findViewById(R.id.save_add_car_btn);
		bindEvents();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, selects which slot the returned company fills.
		// The company is read from the "company" key of the "insurance" bundle.
		if (resultCode == SELECT_COMPULSORY_INSURANCE_RQUSET_CODE) {
			Bundle bundle = data.getBundleExtra("insurance");
			compulsoryInsurance = (Insurance) bundle.getSerializable("company");
			compulsoryInsuranceNameTv.setText(compulsoryInsurance.name_cn);
		} else if (resultCode == SELECT_BUSINESS_INSURANCE_RQUSET_CODE) {
			Bundle bundle = data.getBundleExtra("insurance");
			businessInsurance = (Insurance) bundle.getSerializable("company");
			businessInsuranceNameTv.setText(businessInsurance.name_cn);
		}
	}

	private void bindEvents() {
		selectCarSeries.setOnClickListener(this);
		selectCompulsoryInsurance.setOnClickListener(this);
		selectBusinessInsurance.setOnClickListener(this);
		saveAddCar.setOnClickListener(this);
        provinceSelectContent.setOnClickListener(this);
        cityLevelSelectContent.setOnClickListener(this);
	}

	private void setView(Car car) {
		if (car != null) {
			// Only the button label changes here; addCarAsync decides add versus update from
			// myCar, not from this label.
			saveAddCar.setText("更新");
            String plateNo = car.plate_no;
            //TODO  数组越界
            currentProvince=String.valueOf(plateNo.charAt(0));
            currentCity=String.valueOf(plateNo.charAt(1));
            cityLevelCodeSelect.setText(currentCity);
            provinceSelect.setText(currentProvince);
            carPlatEndNumber.setText(car.plate_no.substring(2,plateNo.length()));
			carSeries.setText(car.model_name);
			compulsoryInsuranceNameTv.setText(car.mandatory_insurer_name);
			compulsoryInsuranceOrder.setText(car.mandatory_policy_no);
			businessInsuranceNameTv.setText(car.commercial_insurer_name);
			businessInsuranceOrder.setText(car.commercial_policy_no);
		}
	}

	@Override
	public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ec_add_car_select_series:

                // The model choice is not handled in onActivityResult; it arrives as the
                // "carModle" extra and is read in onResume.
                IntentUtil.startActivityForResut(AddCarInfoActivity.this,
                        CarSortActivity.class, null,
                        SELECT_CAR_SORT_RQUSET_CODE);
                break;
            case R.id.ll_provice_select:
                // The boolean tells the popup which TextView and which config list its item clicks
                // update.
                showPop(view,proviceConfigs,false);
                break;
            case R.id.ll_city_select:
                showPop(view,cityConfigs,true);
                break;
            case R.id.select_compulsory_insurance:
                Bundle compulsoryInsuranceBundle = new Bundle();
                compulsoryInsuranceBundle.putInt("requestCode",
                        SELECT_COMPULSORY_INSURANCE_RQUSET_CODE);
                IntentUtil.startActivityForResut(AddCarInfoActivity.this,
                        SelectInsuranceActivity.class, compulsoryInsuranceBundle,
                        SELECT_COMPULSORY_INSURANCE_RQUSET_CODE);
                break;
            case R.id.select_business_insurance:
                Bundle businessBundle = new Bundle();
                businessBundle.putInt("requestCode",
                        SELECT_BUSINESS_INSURANCE_RQUSET_CODE);
                IntentUtil.startActivityForResut(AddCarInfoActivity.this,
                        SelectInsuranceActivity.class, businessBundle,
                        SELECT_BUSINESS_INSURANCE_RQUSET_CODE);
                break;
            case R.id.save_add_car_btn:
                addCarAsync();
                break;
            default:
                break;
        }
	}

	/**
	 * Builds a fresh Car from the form rather than changing myCar. It checks the plate tail,
	 * insurer, policy number and model in that order; each failed check shows a toast and returns
	 * before any request is made.
	 */
	private void addCarAsync() {
		Car car = new Car();
		boolean isAdd = true;// true,新增，false，修改
		if (myCar != null) {
			isAdd = false;
		}
        String carLastNum = carPlatEndNumber.getText().toString();
        if (TextUtils.isEmpty(carLastNum)) {
            Toast.makeText(AddCarInfoActivity.this, "请填写车牌末尾号码！", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The plate is the two prefix TextViews followed by the tail, e.g. prefixes P and C with
        // tail 12345 give PC12345.
        car.plate_no = provinceSelect.getText()
                .toString()
                + cityLevelCodeSelect.getText()
                .toString()
                + carLastNum;

		// A new car needs at least one insurer, and a single insurer fills both ids. For example,
		// picking only compulsory insurer 7 gives commercial_insurer_id 7 and mandatory_insurer_id
		// 7.
		if (isAdd) {
			if (compulsoryInsurance == null && businessInsurance == null) {
				Toast.makeText(AddCarInfoActivity.this, "请填写保险公司相关信息！",
						Toast.LENGTH_LONG).show();
				return;
			} else if (compulsoryInsurance != null && businessInsurance == null) {
				car.commercial_insurer_id = compulsoryInsurance.id;
				car.mandatory_insurer_id = compulsoryInsurance.id;
			} else if (compulsoryInsurance == null && businessInsurance != null) {
				car.commercial_insurer_id = businessInsurance.id;
				car.mandatory_insurer_id = businessInsurance.id;
			} else {
				car.commercial_insurer_id = businessInsurance.id;
				car.mandatory_insurer_id = compulsoryInsurance.id;
			}
		} else {
			// For an edit, each slot with no new pick keeps the id stored on myCar. The record ids
			// are copied so the server updates the same car.
			if (compulsoryInsurance == null && businessInsurance == null) {
				car.commercial_insurer_id = myCar.commercial_insurer_id;
				car.mandatory_insurer_id = myCar.mandatory_insurer_id;
			} else if (compulsoryInsurance != null && businessInsurance == null) {
				car.commercial_insurer_id = myCar.commercial_insurer_id;
				car.mandatory_insurer_id = compulsoryInsurance.id;
			} else if (compulsoryInsurance == null && businessInsurance != null) {
				car.commercial_insurer_id = businessInsurance.id;
				car.mandatory_insurer_id = myCar.mandatory_insurer_id;
			} else {
				car.commercial_insurer_id = businessInsurance.id;
				car.mandatory_insurer_id = compulsoryInsurance.id;
			}
			car.id = myCar.id;
			car.commercial_id = myCar.commercial_id;
			car.mandatory_id = myCar.mandatory_id;
		}

		String mandatoryVehicleInsurance_policy_no = compulsoryInsuranceOrder
				.getText().toString();
		String commercialInsurance_policy_no = businessInsuranceOrder.getText()
				.toString();
		// At least one policy number is required, and a single one is copied into both fields. For
		// example, typing only commercial number 123 sets both policy numbers to 123.
		if (TextUtils.isEmpty(mandatoryVehicleInsurance_policy_no)
				&& TextUtils.isEmpty(commercialInsurance_policy_no)) {
			Toast.makeText(AddCarInfoActivity.this, "请填写保单号！", Toast.LENGTH_LONG)
					.show();
			return;
		} else if (TextUtils.isEmpty(mandatoryVehicleInsurance_policy_no)
				&& !TextUtils.isEmpty(commercialInsurance_policy_no)) {
			car.mandatory_policy_no = commercialInsurance_policy_no;
			car.commercial_policy_no = commercialInsurance_policy_no;
		} else if (!TextUtils.isEmpty(mandatoryVehicleInsurance_policy_no)
				&& TextUtils.isEmpty(commercialInsurance_policy_no)) {
			car.mandatory_policy_no = mandatoryVehicleInsurance_policy_no;
			car.commercial_policy_no = mandatoryVehicleInsurance_policy_no;
		} else {
			car.mandatory_policy_no = mandatoryVehicleInsurance_policy_no;
			car.commercial_policy_no = commercialInsurance_policy_no;
		}

		// A new car needs a picked model; an edit with no new pick keeps myCar.model_id.
		if (model != null) {
			car.model_id = model.id;
		} else if (isAdd && model == null) {
			Toast.makeText(AddCarInfoActivity.this, "请选择车系！", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			car.model_id = myCar.model_id;
		}

		AddCarAsyncTask addTask = new AddCarAsyncTask(AddCarInfoActivity.this,
				car, isAdd);
		addTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				// Code 0 means success and closes the screen. Any other code shows the server's
				// error message and leaves the form open for another try.
				HttpResult parseResult = ParseUtil.parseResult(result);
				if (parseResult.getCode() == 0) {
					finish();
				} else {
					Toast.makeText(AddCarInfoActivity.this,
							parseResult.getError_message(), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		addTask.execute();
	}

	/**
	 * Fetches the plate-prefix config with the stored user token. On success, it appends each
	 * province and city name_ to the lists in reply order.
	 */
	private void getCarConfig() {
		String userToken = SpUtil.getInstance(this).getUserToken();
		GetConfigAsyncTask task = new GetConfigAsyncTask();
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				HttpResult parseResult = ParseUtil.parseResult(result);
				if (parseResult.getCode() == 0) {
					try {
                        Gson gson = new Gson();
                        String content = parseResult.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            ConfigResponseEntity configEntity = gson.fromJson(content, ConfigResponseEntity.class);
                            if (configEntity != null) {
                                // The lists are appended to, not cleared, so this relies on
                                // running once per activity, as it does from onCreate.
                                for (int i = 0; i < configEntity.PLATE_NO_PROVINCE.size(); i++) {
                                    proviceConfigs.add(configEntity.PLATE_NO_PROVINCE.get(i).name_);
                                }
                                for (int i = 0; i < configEntity.PLATE_NO_CITY.size(); i++) {
                                    cityConfigs.add(configEntity.PLATE_NO_CITY.get(i).name_);
                                }
                                // 读取配置文件中的 默认车牌 和所在城市 (a car being edited keeps its plate)
                                if (myCar == null) {
                                    currentCity = cityConfigs.get(0);
                                    currentProvince = proviceConfigs.get(0);
                                    cityLevelCodeSelect.setText(currentCity);
                                    provinceSelect.setText(currentProvince);
                                }
                            }
                        }
                    } catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		});
		task.execute(userToken);
	}


    /**
     * Shows a drop-down popup under the clicked view listing data. A tapped item sets the city or
     * province TextView, depending on isCity, by indexing the matching config list, which is the
     * same list passed in as data.
     */
    private void showPop(View view,List<String> data,boolean isCity){

        final View contentView = LayoutInflater.from(this).inflate(
                R.layout.car_series_year, null);
        ListView listView = (ListView) contentView
                .findViewById(R.id.car_series_year_lv);

        ItemBaseAdapter adapter=new ItemBaseAdapter(data);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isCity){
                    cityLevelCodeSelect.setText(cityConfigs.get(position));
                }else{
                    provinceSelect.setText(proviceConfigs.get(position));
                }
            }
        });
        // Fixed size of 100 by 300 pixels. Focusable is true, so the popup takes input focus while
        // it is shown.
        PopupWindow pop = new PopupWindow(contentView,
                100, 300, true);
        pop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.listbg));
        pop.setTouchable(true);
        pop.showAsDropDown(view);
    }

    /**
     * Plain string adapter for the prefix popups. It holds the caller's list itself, so changes to
     * that list show on the next layout.
     */
    class ItemBaseAdapter extends BaseAdapter{
        private List<String> data;

        ItemBaseAdapter(List<String> data){
            this.data=data;
        }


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
            // Reuses convertView when one is given; only the text is rebound for each row.
            if (convertView==null){
                convertView=LayoutInflater.from(AddCarInfoActivity.this).inflate(R.layout.ec_select_view_sp_item,null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.select_item_tv);
            textView.setGravity(Gravity.CENTER);
            if (data!=null&& data.size()>0){
                textView.setText(data.get(position));
            }
            return  convertView;
        }
    }

}

/*
 * MainActivity shows a Baidu map and a list of nearby Perambulator entries around the device's
 * position, and lets a logged-in user file an order of type "R" (report) or "S" (rescue). onCreate
 * builds the views, loads the rescue question config, checks for an unfinished order and registers
 * the push alias. Each location fix is stored in mCurrentLocation and triggers a nearby search,
 * which fills the list, the map markers, the nearest-distance text and the route duration. The
 * report and rescue dialogs fill the shared selection fields (orderType, reportCarId,
 * reportServiceList, rescueCode). Every order then passes through checkUnfinishedOrder, which
 * creates an order only when the server reports no open one.
 */
package com.selbero.traffic.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.PlanNode;
import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.DeviceUtil;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.adapter.PbAdapter;
import com.selbero.traffic.async.CheckUserUnfinishedOrderAsyncTask;
import com.selbero.traffic.async.CreateOrderBySystemAsyncTask;
import com.selbero.traffic.async.CreateOrderWithPbAsyncTask;
import com.selbero.traffic.async.GetCarsAsyncTask;
import com.selbero.traffic.async.GetConfigAsyncTask;
import com.selbero.traffic.async.GetPbByLocationAsyncTask;
import com.selbero.traffic.async.UpdateUserPushAliasAsyncTask;
import com.selbero.traffic.db.XMLDB;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.model.CarListEntity;
import com.selbero.traffic.model.Config;
import com.selbero.traffic.model.ConfigResponseEntity;
import com.selbero.traffic.model.CreateOrderEntity;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderList;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.PerambulatorList;
import com.selbero.traffic.model.User;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.DistanceUtils;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseThemeActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DialogUtil.OnAssignClickListener,DialogUtil.OnReportListener
{
	/**
	 * Also passed as the first parameter to most of the async tasks' execute calls.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Shown when the nearby search returns entries; ec_sl_empty is shown instead when it returns
	 * none.
	 */
	LinearLayout ec_ll_content;
	ScrollView ec_sl_empty;
	
	Button ec_btn_reLoc;
	Button ec_btn_contact;
	TextView ec_tv_latest_pb_distance;
	
	ImageView ik_btn_reLoc;
	ImageView ik_btn_home;
	Button ec_btn_map;
	Button ec_btn_list;
	Button ec_btn_report;
	Button ec_btn_rescue;
	
	RelativeLayout ec_rl_map;
	ListView ik_lv_pb;
	TextView ec_tv_current_location;
	
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	private LocationClient mLocClient;
	/**
	 * The map is centred on the user only on the first fix, so a later relocate does not undo the
	 * user's panning.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Null until the first successful fix. While it is null, the report and rescue buttons do
	 * nothing and both order builders return early.
	 */
	private BDLocation mCurrentLocation = null;
	private PbAdapter mPbAdapter = null;
	
	/**
	 * Indexed by list position in onItemClick, so it must hold the same entries, in the same
	 * order, as the adapter; both are filled from the same getPerambulators() result.
	 */
	private List<Perambulator> mPbList = new ArrayList<Perambulator>();
	
	/**
	 * Null until getCarList succeeds; a null or empty list makes report and rescue show the
	 * add-car dialog instead of the order dialog.
	 */
	private List<Car> carList;
	/**
	 * 0 means no car is selected, which the confirm listener rejects for type "R". Only a
	 * successful system order resets it to 0.
	 */
	private long reportCarId;					// 选择的报修车辆ID
	/**
	 * Kept as a set of selected service types by reportService and sent as itemCode with every
	 * order.
	 */
	private List<String> reportServiceList = new ArrayList<String>();			// 选择的服务类型
	/**
	 * Kept as a set by rescueCode(); it must be non-empty before an "S" order is built.
	 */
	private List<String> rescueCode = new ArrayList<String>();			// 救援类型
	/**
	 * Set to "R" by reportClick and to "S" by rescueClick before a dialog opens; it is null until
	 * one of them runs.
	 */
	private String orderType;
	/**
	 * Filled asynchronously by the route-time callback after a nearby search and passed to the
	 * report dialog; it is null until that callback has run.
	 */
	private String duration;
	
	/**
	 * Confirm handler of the report and rescue dialog. The clicked view's tag must hold the
	 * Dialog, or the cast below fails.
	 */
	View.OnClickListener mOnReportConfirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Type "R" needs a selected car. Any other type needs at least one rescue code, which
			// the rescue order is never sent without.
			if (orderType.equals("R")) {
				if (reportCarId == 0) {
					Toast.makeText(MainActivity.this, "请选择出事车辆！", Toast.LENGTH_LONG).show();
					return;
				}
			}else {
				if (rescueCode == null || rescueCode.size() < 1) {
					Toast.makeText(MainActivity.this, "请选择车辆险情！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			Dialog dialog = (Dialog) v.getTag();
			dialog.dismiss();
			
			// Mode 1: a system-assigned order is created only if the server reports no unfinished
			// order.
			checkUnfinishedOrder(1,null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before location starts, because the location listener writes into the
		// views it binds.
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		
		setContentView(R.layout.act_main);
		
		initView();
		
		getConfig();
			
		// Mode 0 only shows the unfinished-order dialog when one exists; neither create branch
		// runs.
		checkUnfinishedOrder(0,null);
		
		// Does nothing when no user with a non-zero id is stored.
		updateUserPushAlias();
	}
	
	/**
	 * Binds views and click handlers, sets map mode, builds the adapter, configures the map and
	 * location client, and starts the first location request.
	 */
	private void initView(){
		ec_ll_content  = (LinearLayout) findViewById(R.id.ec_ll_content);
		ec_sl_empty = (ScrollView) findViewById(R.id.ec_sl_empty);
		
		ec_btn_reLoc = (Button) findViewById(R.id.ec_btn_reLoc);
		ec_btn_contact = (Button) findViewById(R.id.ec_btn_contact);
		ec_btn_reLoc.setOnClickListener(this);
		ec_btn_contact.setOnClickListener(this);
		
		ec_tv_latest_pb_distance = (TextView) findViewById(R.id.ec_tv_latest_pb_distance);
		ec_tv_latest_pb_distance.setVisibility(View.GONE);
		
		ec_rl_map = (RelativeLayout) findViewById(R.id.ec_rl_map);
		ik_btn_home = (ImageView) findViewById(R.id.ik_btn_home);
		ik_btn_reLoc = (ImageView) findViewById(R.id.ik_btn_reLoc);
		ik_btn_home.setOnClickListener(this);
		ik_btn_reLoc.setOnClickListener(this);
		
		ec_btn_map = (Button) findViewById(R.id.ec_btn_map);
		ec_btn_list = (Button) findViewById(R.id.ec_btn_list);
		ec_btn_map.setOnClickListener(this);
		ec_btn_list.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		ik_lv_pb = (ListView) findViewById(R.id.ik_lv_pb);
		ik_lv_pb.setOnItemClickListener(this);
		
		ec_tv_current_location = (TextView) findViewById(R.id.ec_tv_current_location);
		
		ec_btn_report = (Button) findViewById(R.id.ec_btn_report);
		ec_btn_report.setOnClickListener(this);
		ec_btn_rescue = (Button) findViewById(R.id.ec_btn_rescue);
		ec_btn_rescue.setOnClickListener(this);
		
		initMode();
		
		// 列表
		mPbAdapter = new PbAdapter(context, mPbList,mCurrentLocation);
		ik_lv_pb.setAdapter(mPbAdapter);
		
		// 地图
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.animateMapStatus(msu);
		
		// 定位服务
		mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");     //设置坐标类型
        // The listener stops the client on the first fix, so each startLoc yields a single fix
        // despite the 1000 ms scan span.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        
        // The progress dialog opened here is hidden in onReceiveLocation.
        startLoc();
        
        // 地图监听
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
				// Clears the red highlight that a marker click leaves, returning every marker to
				// green.
				mBaiduMap.hideInfoWindow();
				setPbMarkerGreen();
			}
		});
        
        // 坐标点点击监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				//获得marker中的数据
		        Perambulator mPerambulator = (Perambulator) marker.getExtraInfo().get("info");
		        if(mPerambulator != null){
		        	// All markers are reset first, so only the clicked marker ends up red.
		        	setPbMarkerGreen();
		        	showPopPbInfo(mPerambulator.getLatitude(), mPerambulator.getLongitude(), mPerambulator);
		        	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_pb_red);
					marker.setIcon(bitmap);
		        }
		        return false;
			}
		});
	}
	
	/**
	 * 获取车辆列表信息
	 */
	public void getCarList()
	{
		GetCarsAsyncTask task = new GetCarsAsyncTask();
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute() {}

			@Override
			public void onPostExecute(String result) {
				HttpResult httpResult = ParseUtil.parseResult(result);
				// Only a zero code with non-empty content updates carList; anything else keeps the
				// previous list.
				if (httpResult.getCode() == 0 && !TextUtils.isEmpty(httpResult.getContent())) {
					try {
						Gson gson = new Gson();
						CarListEntity carListEntity = gson.fromJson(httpResult.getContent(), CarListEntity.class);
						// A fresh list is made only after parsing succeeds. If the response list
						// is empty, or an exception is thrown after this line, carList stays empty
						// rather than null, so report and rescue still lead to the add-car dialog.
						carList = new ArrayList<Car>();
						if (carListEntity != null && carListEntity.list.size()>0) {
							carList.clear();
							carList.addAll(carListEntity.list);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		task.execute(SpUtil.getInstance(this).getUserToken());
	}
	
	/**
	 * The isStarted guard makes this safe to call from both onStop and the location listener.
	 */
	private void stopLoc(){
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
	
	/**
	 * Starts and shows the progress dialog only when the client is idle, so repeated relocate taps
	 * do not stack dialogs.
	 */
	private void startLoc(){
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
			showProgressDialog(context,"定位中...");
		}
	}
	
	private void initMode(){
		setMapModel();
	}
	
	/**
	 * Map mode and list mode are exclusive: each one shows its own container, hides the other, and
	 * swaps the two button backgrounds.
	 */
	private void setMapModel(){
		ec_btn_map.setBackgroundResource(R.drawable.btn_map_on);
		ec_btn_list.setBackgroundResource(R.drawable.bg_btn_list);
		
		ec_rl_map.setVisibility(View.VISIBLE);
		ik_lv_pb.setVisibility(View.GONE);
	}
	
	private void setListModel(){
		ec_btn_map.setBackgroundResource(R.drawable.bg_btn_map);
		ec_btn_list.setBackgroundResource(R.drawable.btn_list_on);
		
		ec_rl_map.setVisibility(View.GONE);
		ik_lv_pb.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Both relocate buttons, ik_btn_reLoc and ec_btn_reLoc, do the same thing.
		switch (v.getId()) {
		case R.id.ik_btn_home:
			// Home requires a stored user; otherwise the login prompt is shown.
			User mUser = SpUtil.getInstance(context).getUser();
			if (mUser == null) {
				showLoginDialog();
			}else {
				IntentUtil.redirect(context, HomeActivity.class, false, null);
			}
			break;
		case R.id.ik_btn_reLoc:
			startLoc();
			break;
		case R.id.ec_btn_map:
			setMapModel();
			break;
		case R.id.ec_btn_list:
			setListModel();
			break;
		case R.id.ec_btn_reLoc:
			startLoc();
			break;
		case R.id.ec_btn_contact:
			DialogUtil.showContactServiceDlg(context);
			break;
		case R.id.ec_btn_report:
			reportClick();
			break;
		case R.id.ec_btn_rescue:
			rescueClick();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 车险上报
	 */
	private void reportClick(){
		// 1、 判断用户是否登录
		User mUser = SpUtil.getInstance(context).getUser();
		// The checks run in order: login, then a known location, then at least one car. Without a
		// location the click is silently ignored.
		if (mUser == null) {
			showLoginDialog();
		}else {
			// 2、判断是否可以获取到当前位置
			if (mCurrentLocation != null) {
				// Set before the dialog opens, because the confirm listener and both order
				// builders read it.
				orderType = "R";
				if(carList == null || carList.size() < 1){
					showAddCartNumberDialog();
				}else {
					// quetionEntities comes from getConfig and duration from the latest route-time
					// callback.
					DialogUtil.showReportDlg(this,duration,carList,quetionEntities, mOnReportConfirmListener,this,"R");
				}
			}
		}
	}
	@Override
	public void reportCar(Car car, boolean isSelect) {
		if (isSelect) {
			if (car != null) {
				reportCarId = car.id;
			}
			XMLDB.getInstance(this).saveLongValue("carBrandId", car.main_brand_id);
		}else {
			reportCarId = 0;
		}
	}
	
	@Override
	public void reportService(String serviceType, boolean isSelect) {
		if (reportServiceList.size() == 0) {
			reportServiceList.add(serviceType);
		}else {
			boolean isExist = false;
			for (String select : reportServiceList){
				if (serviceType.equals(select)) {
					isExist = true;
				}
			}
			if (isExist) {
				if (!isSelect) {
					// remove(Object) drops the first equal string, and the list holds at most one
					// of each.
					reportServiceList.remove(serviceType);
				}
			}else {
				if (isSelect) {
					reportServiceList.add(serviceType);
				}
			}
		}
	}
	
	@Override
	public void rescueCode(String serviceType, boolean isSelect) {
		boolean isExist = false;
		if (isSelect) {
			if (rescueCode.size() != 0) {
				for (String select : rescueCode){
					if (serviceType.equals(select)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					rescueCode.add(serviceType);
				}
			}else {
				rescueCode.add(serviceType);
			}
		}else {
			if (rescueCode.size() != 0) {
				for (String select : rescueCode){
					if (serviceType.equals(select)) {
						isExist = true;
						break;
					}
				}
				if (isExist) {
					rescueCode.remove(serviceType);
				}
			}
		}
	}
	
	/**
	 * 道路救援
	 */
	private void rescueClick(){
		// 1、 判断用户是否登录
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser == null) {
			showLoginDialog();
		}else {
			// 2、判断是否可以获取到当前位置
			if (mCurrentLocation != null) {
				orderType = "S";
				if(carList == null || carList.size() < 1){
					showAddCartNumberDialog();
				}else {
					DialogUtil.showReportDlg(this,duration,carList,quetionEntities, mOnReportConfirmListener,this,"S");
				}
			}
		}
	}
	
	/**
	 * Its confirm button opens AddCarInfoActivity; on return, onResume reloads the car list.
	 */
	private void showAddCartNumberDialog(){
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.redirect(context, AddCarInfoActivity.class, false, null);
				
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
			}
		};
		
		DialogUtil.showBasicDialog(this, mOnClickListener, null, getResources().getString(R.string.pc_dlg_add_remind_content), null, getResources().getString(R.string.pc_dlg_add_car),getResources().getString(R.string.pc_dlg_cancel), false);
	}
	
	/**
	 * 提示用户登录
	 */
	private void showLoginDialog(){
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.redirect(context, LoginActivity.class, false, null);
				
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
			}
		};
		
		DialogUtil.showBasicDialog(this, mOnClickListener, null, getResources().getString(R.string.pc_dlg_reminder_login), getResources().getString(R.string.pc_dlg_title), getResources().getString(R.string.pc_dlg_confirm),getResources().getString(R.string.pc_dlg_cancel), false);
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates while the screen is hidden. onResume does not restart them, so a
		// new fix needs a relocate tap.
		stopLoc();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onResume, onPause and onDestroy forward the activity lifecycle to the MapView, as the
		// Baidu map SDK requires.
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		
		// Car list is refreshed on each resume.
		getCarList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Resets every marker from the last search to the green icon.
	 */
	private void setPbMarkerGreen(){
		if (mPbMarkers != null && mPbMarkers.size() >0) {
			for (Marker mMarker : mPbMarkers) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_pb_green);
				mMarker.setIcon(bitmap);
			}
		}
	}
	
	/**
	 * Markers drawn by the last non-empty search. They are removed only when a later search
	 * returns entries, so an empty result leaves the old markers on the map.
	 */
	private List<Marker> mPbMarkers = new ArrayList<Marker>();
	/**
	 * 显示查勘员的位置信息
	 * @param mPbs 查勘员的列表信息
	 * 默认是绿色的图标
	 */
	private void showPbLocation(List<Perambulator> mPbs){
		// Null or empty input returns without touching the existing markers.
		if (mPbs != null && mPbs.size() != 0 && mBaiduMap != null) {
			// The markers of an earlier search go first.
			for (Marker mMarker : mPbMarkers) {
				mMarker.remove();
			}
			mPbMarkers.clear();
			for (Perambulator pb : mPbs) {
				
				LatLng point = new LatLng(pb.getLatitude(), pb.getLongitude());
				//构建Marker图标  
				
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_pb_green);
				//构建MarkerOption，用于在地图上添加Marker  
				OverlayOptions option = new MarkerOptions()
						.position(point)
						.icon(bitmap)
						.zIndex(Integer.MAX_VALUE);
				//在地图上添加Marker，并显示  
				Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
				//设置 Marker 中的 Extra 的 Bundel 值, 在监听点击的时候获取到
				Bundle bundle = new Bundle();
		        // Read back under the same key by the marker click listener.
		        bundle.putSerializable("info", pb);
		        mMarker.setExtraInfo(bundle);
		        mPbMarkers.add(mMarker);
			}
		}
	}
	
	/**
	 * 显示Pb的信息
	 * @param latitude 
	 * @param longitude
	 * @param mPerambulator
	 */
	private void showPopPbInfo(double latitude,double longitude,Perambulator mPerambulator){
		//创建InfoWindow展示的view  
		View view = LayoutInflater.from(context).inflate(R.layout.pop_map_pb, null);
		TextView ec_pb_name = (TextView) view.findViewById(R.id.ec_pb_name);
		TextView ec_tv_distance = (TextView) view.findViewById(R.id.ec_tv_distance);
		ec_pb_name.setText(mPerambulator.getName());
		ec_tv_distance.setText("查勘员距您"+DistanceUtils.getDistance(mCurrentLocation, mPerambulator) + "公里");
		
		//定义用于显示该InfoWindow的坐标点  
		LatLng pt = new LatLng(latitude, longitude);
		//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量 
		
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), pt, -47, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
			}
		});
		
		//显示InfoWindow  
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Receives each fix. It first hides the progress dialog and stops the client, so each startLoc
	 * produces exactly one handled fix.
	 */
	public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
			hideProgressDialog();
        	stopLoc();
            // A null fix only shows a toast, and mCurrentLocation keeps its previous value.
            if (location == null || mMapView == null){
            	ToastUtil.show(context, "定位失败");
                return;
            }
            mCurrentLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(0).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
            //设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 	定位图标
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_my_location);
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            // Re-registered on every fix; it reads mCurrentLocation when clicked, not when
            // registered.
            mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
				
				@Override
				public boolean onMyLocationClick() {
					EtrafficConfig.showPopMyLocation(context, mBaiduMap, mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(),getResources().getString(R.string.map_my_location));
					return false;
				}
			});
            
            if (isFirstLoc) {
                isFirstLoc = false;
                // 定位之后 移到当前位置
                LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            
            String currentAddr = location.getAddrStr();
            // The city is saved on every fix, even when no address is present.
            XMLDB.getInstance(MainActivity.this).saveStringValue("city", location.getCity());
            // The nearby search runs only when the fix carries an address string; without one the
            // list and markers are not refreshed.
            if (!TextUtils.isEmpty(currentAddr)) {
            	ec_tv_current_location.setText("我的位置：" + currentAddr);
            	findAllPbNearBy(location.getLongitude(), location.getLatitude());
			}
            
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }	
	
	// 查询当前周边的查勘员
	private void findAllPbNearBy(double longitude,double latitude){
		// Parameter order is TAG, longitude, latitude.
		newGetPbByLocationAsyncTask().execute(TAG,longitude,latitude);
	}
	/**
	 * On a zero code with entries, it replaces mPbList, updates the adapter and nearest-distance
	 * text, starts the route-time lookup to the nearest entry, draws the markers and shows the
	 * content view. With no entries it shows the empty view and keeps the old mPbList. A non-zero
	 * code shows the server message, if any.
	 */
	private GetPbByLocationAsyncTask newGetPbByLocationAsyncTask() {
	    GetPbByLocationAsyncTask asyncTask = new GetPbByLocationAsyncTask(this);
	    asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
	        @Override
	        public void onPreExecute() {
	            showProgressDialog(context,"查找查勘员，请稍候...");
	        }	        
	        
	        @Override
	        public void onPostExecute(String result) {
            	hideProgressDialog();
	        	HttpResult httpResult = ParseUtil.parseResult(result);
        		if (httpResult.getCode() == 0) {
        			Gson gson = new Gson();
        			PerambulatorList mPerambulatorList = gson.fromJson(httpResult.getContent(), PerambulatorList.class);
        			if (mPerambulatorList != null && mPerambulatorList.getPerambulators().size() > 0) {
        				mPbList.clear();
        				mPbList.addAll(mPerambulatorList.getPerambulators());
        				mPbAdapter.changeList(mPerambulatorList.getPerambulators(), mCurrentLocation);
        				ec_tv_latest_pb_distance.setText(DistanceUtils.getLatestDistance(mCurrentLocation, mPbList));
        				ec_tv_latest_pb_distance.setVisibility(View.VISIBLE);
        				
        				Perambulator latestPerambulator = DistanceUtils.getLatestPerambulator(mCurrentLocation, mPbList);
        				// 计算到最近查勘员所需的时间
        				DistanceUtils.calculationTime(PlanNode.withLocation(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())), PlanNode.withLocation(new LatLng(latestPerambulator.getLatitude(), latestPerambulator.getLongitude())), new DistanceUtils.onGetTimeListener() {
									
									@Override
									public void getTime(int time) {
										duration = DistanceUtils.getLatestDuration(time);
									}
								});
        				// 在地图上显示Pb
        				showPbLocation(mPbList);
        				ec_sl_empty.setVisibility(View.GONE);
        				ec_ll_content.setVisibility(View.VISIBLE);
					}else {
						ec_sl_empty.setVisibility(View.VISIBLE);
						ec_ll_content.setVisibility(View.GONE);
					}
        		}else{
        			String msg = httpResult.getError_message();
        			if (!TextUtils.isEmpty(msg)) {
        				ToastUtil.show(context, msg);
					}
        		}
	        }
	    });
	    return asyncTask;
	}
	
	// 向系统申请救援
	private void createOrderBySystem()
	{
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser == null || mCurrentLocation == null) {
			return ;
		}
		
		CreateOrderEntity entity = new CreateOrderEntity();
		entity.userId = mUser.getId();
		entity.orderType = orderType;
		if (orderType.equals("S")) {
			if (rescueCode.size() < 1) {
				return;
			}else {
				entity.rescue_question_code = rescueCode;
			}
		}
		entity.address = mCurrentLocation.getAddrStr();
		entity.carId = reportCarId;
		entity.itemCode = reportServiceList;
		entity.latitude = mCurrentLocation.getLatitude();
		entity.longitude = mCurrentLocation.getLongitude();
		
		newCreateOrderBySystemAsyncTask(entity).execute();
	}
	
	/**
	 * Builds an order addressed to one Perambulator by id. The execute call also receives TAG,
	 * user id, that id, longitude, latitude and address, in that order.
	 */
	private void createOrderWithPb(long pb_id)
	{
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser == null || mCurrentLocation == null) {
			return ;
		}
		
		CreateOrderEntity entity = new CreateOrderEntity();
		entity.userId = mUser.getId();
		// The type the user last asked for; a report when nothing was asked for yet.
		if (orderType == null) {
			orderType = "R";
		}
		entity.orderType = orderType;
		entity.address = mCurrentLocation.getAddrStr();
		entity.carId = reportCarId;
		entity.perambulatorId = pb_id;
		entity.itemCode = reportServiceList;
		entity.latitude = mCurrentLocation.getLatitude();
		entity.longitude = mCurrentLocation.getLongitude();
		
		// Unlike createOrderBySystem, a missing rescue code here shows a toast before returning.
		if (orderType.equals("S")) {
			if (rescueCode.size() < 1) {
				ToastUtil.show(context, "请选择车辆险情！");
				return;
			}else {
				entity.rescue_question_code = rescueCode;
			}
		}
		
		newCreateOrderWithPbAsyncTask(entity).execute(TAG,mUser.getId(),pb_id,mCurrentLocation.getLongitude(),mCurrentLocation.getLatitude(),mCurrentLocation.getAddrStr());
	}
	
	/**
	 * On success, parses the "order" object from the content and opens MyOrderActivity2 for type
	 * "S" or MyOrderActivity otherwise, passing "order_id", then clears reportCarId. On failure it
	 * shows the message and clears both selection lists; on success the lists are kept.
	 */
	private CreateOrderBySystemAsyncTask newCreateOrderBySystemAsyncTask(CreateOrderEntity entity) {
	    CreateOrderBySystemAsyncTask asyncTask = new CreateOrderBySystemAsyncTask(this,entity);
	    asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
	        @Override
	        public void onPreExecute() {
	        	showProgressDialog(context,"");
	        }	        
	        
	        @Override
	        public void onPostExecute(String result) {
            	hideProgressDialog();
	        	HttpResult httpResult = ParseUtil.parseResult(result);
        		if (httpResult.getCode() == 0) {
        			if (!TextUtils.isEmpty(httpResult.getContent())) {
        				try {
							JSONObject obj = new JSONObject(httpResult.getContent());
							String orderStr = obj.getJSONObject("order").toString();
							Gson gson = new Gson();
							Order mOrder = gson.fromJson(orderStr, Order.class);
							if (mOrder != null) {
								// 跳转页面
								Bundle bundle = new Bundle();
								bundle.putLong("order_id", mOrder.getId());
								if (mOrder.order_type.equals("S")) {
									IntentUtil.redirect(context, MyOrderActivity2.class, false, bundle);
								}else {
									IntentUtil.redirect(context, MyOrderActivity.class, false, bundle);
								}
								reportCarId = 0;
							}
						} catch (JSONException e) {
							// On a JSON error no screen opens and reportCarId keeps its value.
							e.printStackTrace();
						}
					}
        		}else{
        			String msg = httpResult.getError_message();
        			if (!TextUtils.isEmpty(msg)) {
        				ToastUtil.show(context, msg);
					}
        			rescueCode.clear();
        			reportServiceList.clear();
        		}
	        }
	    });
	    return asyncTask;
	}
	
	/**
	 * On success it always opens MyOrderActivity and then clears both selection lists, even when
	 * the parsed order is null. On failure the selections are kept.
	 */
	private CreateOrderWithPbAsyncTask newCreateOrderWithPbAsyncTask(CreateOrderEntity entity) {
	    CreateOrderWithPbAsyncTask asyncTask = new CreateOrderWithPbAsyncTask(this,entity);
	    asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
	        @Override
	        public void onPreExecute() {
	            showProgressDialog(context,"");
	        }	        
	        
	        @Override
	        public void onPostExecute(String result) {
            	hideProgressDialog();
	        	HttpResult httpResult = ParseUtil.parseResult(result);
        		if (httpResult.getCode() == 0) {
        			if (!TextUtils.isEmpty(httpResult.getContent())) {
        				try {
							JSONObject obj = new JSONObject(httpResult.getContent());
							String orderStr = obj.getJSONObject("order").toString();
							Gson gson = new Gson();
							Order mOrder = gson.fromJson(orderStr, Order.class);
							if (mOrder != null) {
								// 跳转页面
								Bundle bundle = new Bundle();
								bundle.putLong("order_id", mOrder.getId());
								IntentUtil.redirect(context, MyOrderActivity.class, false, bundle);
							}
							rescueCode.clear();
		        			reportServiceList.clear();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        		}else{
        			String msg = httpResult.getError_message();
        			if (!TextUtils.isEmpty(msg)) {
        				ToastUtil.show(context, msg);
					}
        		}
	        }
	    });
	    return asyncTask;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position indexes mPbList directly; see the note on that field.
		DialogUtil.showAssignPbDlg(this, mPbList.get(position), mCurrentLocation, this);
	}
	
	@Override
	public void onAssignWithPb(Perambulator mPerambulator) {
		// Mode 2 creates an order with this Perambulator if no unfinished order exists.
		checkUnfinishedOrder(2,mPerambulator);
	}
	
	@Override
	public void onAssignBySystem(Perambulator mPerambulator) {
		// The Perambulator argument is ignored; the user goes back through the normal report flow
		// with type "R".
		reportClick();
	}
	
	
	/**
	 * Routing by isRedirect: 0 only checks, 1 creates a system order, 2 creates an order with
	 * mPerambulator. Nothing is sent when no user with a non-zero id is stored.
	 */
	private void checkUnfinishedOrder(int isRedirect,Perambulator mPerambulator)
	{
		User user = SpUtil.getInstance(context).getUser();
		if (user != null && user.getId() != 0) {
			newCheckUnfinishedOrderAsyncTask(isRedirect,mPerambulator).execute(TAG,user.getId());
		}
	}
	
	/**
	 * If the server returns any order, the first one's id is offered in a dialog and nothing is
	 * created. Only an empty list leads to the create branches. A non-zero code ends the flow with
	 * no message.
	 */
	private CheckUserUnfinishedOrderAsyncTask newCheckUnfinishedOrderAsyncTask(int isRedirect,Perambulator mPerambulator) {
	    CheckUserUnfinishedOrderAsyncTask asyncTask = new CheckUserUnfinishedOrderAsyncTask(this);
	    asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
	        @Override
	        public void onPreExecute() {}	        
	        
	        @Override
	        public void onPostExecute(String result) {
	        	HttpResult httpResult = ParseUtil.parseResult(result);
        		if (httpResult.getCode() == 0) {
        			Gson gson = new Gson();
        			OrderList mOrderList = gson.fromJson(httpResult.getContent(), OrderList.class);
        			if (mOrderList != null && mOrderList.getOrders().size()>0) {
						// 有报案单未处理
        				List<Order> mOrders = mOrderList.getOrders();
        				if (mOrders != null && mOrders.size() > 0) {
        					Order order  = mOrders.get(0);
        					if (order != null && order.getId()  != 0) {
        						showUnFinishedDlg(order.getId());
							}
						}
					}else {
						if (isRedirect == 1) {
							createOrderBySystem();
						}else if (isRedirect == 2) {
							// Mode 2 also needs a Perambulator with a non-zero id; otherwise
							// nothing happens.
							if (mPerambulator != null && mPerambulator.getId() != 0) {
								createOrderWithPb(mPerambulator.getId());
							}
						}
					}
        		}
	        }
	    });
	    return asyncTask;
	}
	
	/**
	 * Its confirm button always opens MyOrderActivity, whatever the order's type.
	 */
	private void showUnFinishedDlg(final long order_id){
		String content = "您有报案单未处理，点击确定查看报案单。";
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
				
				Bundle bundle = new Bundle();
				bundle.putLong("order_id", order_id);
				IntentUtil.redirect(context, MyOrderActivity.class, false, bundle);
			}
		};
		
		DialogUtil.showBasicDialog(this, mOnClickListener, null, content, null, null, null,true);
	}
	
	private void updateUserPushAlias()
	{
		User user = SpUtil.getInstance(context).getUser();
		if (user != null && user.getId() != 0) {
			// Sends the user id as a string, the local device id, and "Android". The response is
			// ignored.
			newUpdateUserPushAliasAsyncTask().execute(TAG,String.valueOf(user.getId()),DeviceUtil.getLocalDeviceId(context),"Android");
		}
	}
	
	private UpdateUserPushAliasAsyncTask newUpdateUserPushAliasAsyncTask() {
	    UpdateUserPushAliasAsyncTask asyncTask = new UpdateUserPushAliasAsyncTask();
	    asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
	        @Override
	        public void onPreExecute() {}	        
	        
	        @Override
	        public void onPostExecute(String result) {}
	    });
	    return asyncTask;
	}
	
	/**
	 * Rescue questions handed to the report dialog. getConfig appends to this list rather than
	 * replacing it, and it runs only from onCreate.
	 */
	private List<Config> quetionEntities = new ArrayList<Config>();
	
	private void getConfig(){
		// The token is read up front, but only the network branch uses it.
		String token = SpUtil.getInstance(this).getUserToken();
		String configs = SpUtil.getInstance(this).getAppConfig();
		final Gson gson = new Gson();
		// A readable cached config is used as-is and never refreshed from here. The network is
		// asked only when nothing is cached.
		if (!TextUtils.isEmpty(configs)) {
			try {
				ConfigResponseEntity entity = gson.fromJson(configs, ConfigResponseEntity.class);
				if (entity != null && entity.RESCUE_QUESTION != null) {
					quetionEntities.addAll(entity.RESCUE_QUESTION);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A cache that cannot be read is dropped, so the next launch asks the network.
				SpUtil.getInstance(this).setAppConfig("");
			}
		}else {
			GetConfigAsyncTask task = new GetConfigAsyncTask();
			task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
			{

				@Override
				public void onPreExecute() {
					showProgressDialog(context,"");
				}

				@Override
				public void onPostExecute(String result) {
					hideProgressDialog();
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0) {
						try {
							String content = httpResult.getContent();
							if (!TextUtils.isEmpty(content)) {
								// The raw content is cached before parsing. If parsing then fails,
								// the next launch takes the cache branch, fails there too, and
								// clears the cache.
								SpUtil.getInstance(MainActivity.this).setAppConfig(content);
								ConfigResponseEntity entity = gson.fromJson(content, ConfigResponseEntity.class);
								if (entity != null) {
									// Appended only when parsing produced an entity.
									quetionEntities.addAll(entity.RESCUE_QUESTION);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// A failed request only shows the server message. Nothing is cached, so
						// the next launch asks again.
						String msg = httpResult.getError_message();
	        			if (!TextUtils.isEmpty(msg)) {
	        				ToastUtil.show(context, msg);
						}
					}
				}
				
			});
			task.execute(token);
		}
	}
	
}

/*
 * Shows an in-progress driving or car-rental trip on a Baidu map, with the perambulator's profile
 * card and a bubble with the trip cost. The order and order item come from the intent extras.
 * getPerambulator fills the card and places the first marker. A Handler loop then repeats every 10
 * s: updateLocation refreshes the shared perambulator field, queryServiceDetails fetches the order
 * item, and setView rebuilds a ServiceCost from its sub-items. The cost bubble is anchored at the
 * order item's ext_n3/ext_n1 coordinates, and the map marker is moved to the perambulator's
 * current position. The order, orderItem and perambulator fields are shared by all of these
 * asynchronous callbacks.
 */
package com.selbero.traffic.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.PlanNode;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.ChargeServiceTask;
import com.selbero.traffic.async.GetPerambulatorLocation;
import com.selbero.traffic.async.QueryServiceDetails;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.ServiceCost;
import com.selbero.traffic.model.SubOrderItem;
import com.selbero.traffic.util.DistanceUtils;
import com.selbero.traffic.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends BaseActivity{
	

	/**
	 * Passed as the first argument when ChargeServiceTask is executed.
	 */
	private String TAG = ServiceActivity.class.getSimpleName();
	private TextView perambulatorNameTv;
	private TextView rateGrade;
	private RatingBar gradeRb;
	private Button call;
	private TextView count;
	private ImageView avatarImage;
	
	private BaiduMap mBaiduMap = null;
	private MapView bmapView;
	/**
	 * Only its id is used, for the detail query, the charge request and the cost-details screen.
	 */
	private Order order;
	/**
	 * Taken from the extras; supplies supplier_id for both perambulator lookups, item_code for
	 * choosing titles and pricing codes, and ext_n3/ext_n1 as the trip's starting point.
	 */
	private OrderItem orderItem;
	/**
	 * Rebuilt from scratch on every setView, so prices from an earlier poll never carry over.
	 */
	private ServiceCost cost;

	private Perambulator perambulator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_service_status);
	}

	@Override
	protected void initContentView() {
		
		setRightBtnVisible(false);
		setRightTvVisible(true);
		setRightTvOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}

		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			
			// Both extras are required: orderItem is dereferenced on the next lines, and order by
			// every poll and by the location click.
			orderItem = (OrderItem) bundle.getSerializable("orderItem");
			order =  (Order) bundle.getSerializable("order");
			// Asynchronous: the callback sets the perambulator field, fills the driver card views,
			// loads the avatar and places the initial marker.
			getPerambulator(orderItem.supplier_id);
			// Starts the 10 s refresh of the driver's position and the cost bubble.
			handler.sendEmptyMessage(UPDATE_SERVICE_INFO);
			// Only the exact code "DRIVING" gets the 代驾 titles; every other code, car rental
			// included, gets the 专车 titles.
			if(orderItem.item_code.equals("DRIVING")){
				setRightTitle("代驾行程");
				setMiddleTitle("代驾行程中");
			} else {
				setRightTitle("专车行程");
				setMiddleTitle("专车行程中");
			}
		}
		
		// The first poll message is handled only after this method returns, so mBaiduMap is
		// already set when setView and makerCurrentLocation use it.
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// The my-location marker is the perambulator's position drawn by makerCurrentLocation, so
		// tapping it opens the cost details for this order and item code.
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			
			@Override
			public boolean onMyLocationClick() {
				
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", order.getId());
				bundle.putString("orderItemCode", orderItem.item_code);
				IntentUtil.redirect(ServiceActivity.this, CostDetailsActivity.class, false, bundle);
				return false;
			}
		});
	}

	/**
	 * Sorts sub-items by code into the cost fields, taking both CAR_RENTAL_* and DRIVING_* codes
	 * so one method serves both trip types. For example, a DRIVING_KM item with quantity 12.5 sets
	 * mileage to "12.5" and mileagePrice to its amount. Items with other codes are ignored, and
	 * any field whose code is absent stays null.
	 */
	private void setView(OrderItem orderItem) {

		cost = new ServiceCost();
		for(SubOrderItem subOrderItem : orderItem.subOrderItems){
			if(subOrderItem.item_code.equals("CAR_RENTAL_BASE") || subOrderItem.item_code.equals("DRIVING_BASE")){
				cost.startingPrice = String.valueOf(subOrderItem.amount);
			}else if(subOrderItem.item_code.equals("CAR_RENTAL_KM")||subOrderItem.item_code.equals("DRIVING_KM")){
				cost.mileage = String.valueOf(subOrderItem.quantity);
				cost.mileagePrice = String.valueOf(subOrderItem.amount);
			}else if(subOrderItem.item_code.equals("CAR_RENTAL_MIN")||subOrderItem.item_code.equals("DRIVING_MIN")){
				cost.duration = String.valueOf(subOrderItem.quantity);
				cost.durationPrice = String.valueOf(subOrderItem.amount);
			}
		}
		showCostInfoPop(ServiceActivity.this,mBaiduMap,orderItem.ext_n3,orderItem.ext_n1,cost);
		// Reads the perambulator field rather than the parameter, so the marker follows the latest
		// location fetched by updateLocation.
		makerCurrentLocation(perambulator.getLatitude(), perambulator.getLongitude());
	}
	
	/**
	 * Views are looked up under mRoot. A user_rating_count of 25 is shown as "25单", and the same
	 * average drives both the stars and the number beside them.
	 */
	private void setPerambulatorView(final Perambulator perambulator){
		
		perambulatorNameTv = (TextView) mRoot.findViewById(R.id.ec_tv_name);
		perambulatorNameTv.setText(perambulator.getName());
		
		count = ((TextView) mRoot.findViewById(R.id.ec_order_count));
		count.setText(String.valueOf(perambulator.user_rating_count)+"单");
		
		gradeRb = (RatingBar) mRoot.findViewById(R.id.pb_grade_rb);
		gradeRb.setRating(perambulator.user_rating_avg);
		
		rateGrade = (TextView) mRoot.findViewById(R.id.ec_rate_grade);
		rateGrade.setText(String.valueOf(perambulator.user_rating_avg));
		
		// Only assigned here. The avatar is loaded into it in getPerambulator's callback, after this
		// call.
		avatarImage = (ImageView) mRoot.findViewById(R.id.ec_iv_avatar);
        
		call = (Button) mRoot.findViewById(R.id.call_perambulator);
		// The listener captures the parameter, so the dialled number stays the one from this call
		// even after polling replaces the perambulator field.
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EtrafficConfig.callService(ServiceActivity.this, perambulator.getPhone());
			}
		});
	}

	/**
	 * Sets the coordinates as the map's my-location data, so the location layer draws them with
	 * during_service_icon instead of a separate overlay. The map zooms to level 13 and then
	 * centres on the point. It runs at first load and on every poll, so the map recentres every 10
	 * s.
	 */
	private void makerCurrentLocation(double mLat, double mLon) {
        //定位数据
        MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(mLat).longitude(mLon).build();

        //设置定位数据
        mBaiduMap.setMyLocationData(locData);
        MapStatusUpdate mapstatusupdate;
		mapstatusupdate = MapStatusUpdateFactory.zoomTo(13);
        mBaiduMap.animateMapStatus(mapstatusupdate);
        // 设置定位图标
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.during_service_icon);
        MyLocationConfiguration config = new MyLocationConfiguration(
        		MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
        LatLng ll = new LatLng(mLat,
                mLon);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Polling loop, started from initContentView: each task below reschedules UPDATE_SERVICE_INFO
	 * 10 s after it finishes, and each tick runs updateLocation, then queryServiceDetails, then
	 * setView, until the screen is closing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SERVICE_INFO:
				// A closed screen polls no more.
				if (!isFinishing()) {
					updateLocation(orderItem.supplier_id);
				}
				break;
			}
		};
	};

	/**
	 * The only message code the handler acts on.
	 */
	private static final int UPDATE_SERVICE_INFO = 1;
	/**
	 * A null cost shows zeros everywhere. Otherwise the total is the sum of the three prices
	 * parsed as doubles: durationPrice "12", mileagePrice "30" and startingPrice "10" give "52.0".
	 */
	public static void showCostInfoPop(Context context,final BaiduMap mBaiduMap,
			double latitude, double longitude,final ServiceCost cost) {

		View view = LayoutInflater.from(context).inflate(R.layout.service_cost_info_pop, null);
		TextView duration = (TextView) view.findViewById(R.id.ec_service_cost_duration);
		TextView durationPrice = (TextView) view.findViewById(R.id.ec_service_cost_duration_price);
		TextView mileage = (TextView) view.findViewById(R.id.ec_service_cost_mileage);
		TextView mileagePrice = (TextView) view.findViewById(R.id.ec_service_cost_mileage_price);
		TextView titalPrice = (TextView) view.findViewById(R.id.ec_service_cost_info_total);
		 
		if(cost == null){
			duration.setText(context.getResources().getString(R.string.duration, "0"));
			mileage.setText(context.getString(R.string.mileage, "0"));
			durationPrice.setText(context.getString(R.string.price, "0"));
			mileagePrice.setText(context.getString(R.string.price, "0"));
			titalPrice.setText("0"+"元");
		} else {
			duration.setText(context.getResources().getString(R.string.duration, cost.duration));
			mileage.setText(context.getString(R.string.mileage, cost.mileage));
			durationPrice.setText(context.getString(R.string.price, cost.durationPrice));
			mileagePrice.setText(context.getString(R.string.price, cost.mileagePrice));
			titalPrice.setText(String.valueOf((Double.valueOf(cost.durationPrice).doubleValue() + 
					 Double.valueOf(cost.mileagePrice).doubleValue() + Double.valueOf(cost.startingPrice).doubleValue())));
		}
		
		LatLng pt = new LatLng(latitude, longitude);
		// The bubble is raised 47 px above the anchor point, and tapping it hides it.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),
				pt, -47, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				});
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	/**
	 * Prices a leg from the trip's start (ext_n3, ext_n1) to the given point. Distance comes
	 * straight from DistanceUtils, while the duration comes from the route time reported
	 * asynchronously to the listener.
	 */
	private void charge (double lat,double lon){
		
		final String distance = DistanceUtils.getDistance(orderItem.ext_n3,orderItem.ext_n1, lat, lon);
		/**
		 * 使用百度地图api获取时间
		 */
		PlanNode start = PlanNode.withLocation(new LatLng(orderItem.ext_n3, orderItem.ext_n1));
		PlanNode end = PlanNode.withLocation(new LatLng(lat, lon));
		/**
		 * 根据获取的时间进行提交，修改行程
		 */
		DistanceUtils.calculationTime(start, end, new DistanceUtils.onGetTimeListener() {
			
			@Override
			public void getTime(int time) {
					List<SubOrderItem> subOrderItems = new ArrayList<SubOrderItem>();
					if(orderItem.item_code.equals("DRIVING")){
						SubOrderItem startPrice = new SubOrderItem();
						startPrice.quantity = 1;
						startPrice.item_code = "DRIVING_BASE";
						subOrderItems.add(startPrice);
						
						SubOrderItem mileages = new SubOrderItem();
						// The distance string must parse as a number, or Double.valueOf throws
						// inside the callback.
						mileages.quantity = Double.valueOf(distance);
						mileages.item_code = "DRIVING_KM";
						subOrderItems.add(mileages);
						
						SubOrderItem durations = new SubOrderItem();
						// Integer division drops the remainder, so a time of 150 becomes 2.
						durations.quantity = time/60;
						durations.item_code = "DRIVING_MIN";
						subOrderItems.add(durations);
					} else {
						SubOrderItem startPrice = new SubOrderItem();
						startPrice.quantity = 1;
						startPrice.item_code = "CAR_RENTAL_BASE";
						subOrderItems.add(startPrice);
						
						SubOrderItem mileages = new SubOrderItem();
						mileages.quantity = Double.valueOf(distance);
						mileages.item_code = "CAR_RENTAL_KM";
						subOrderItems.add(mileages);
						
						SubOrderItem durations = new SubOrderItem();
						durations.quantity = time/60;
						durations.item_code = "CAR_RENTAL_MIN";
						subOrderItems.add(durations);
					}
					
					if(subOrderItems.size()>0)
                    chargeService(order.getId(),subOrderItems,false);
			}
		});
	}
	/**
	 * Sends the sub-items as a cost update and, on success, redraws the bubble and marker from the
	 * returned order item. Whatever the server code, it then reschedules the next poll tick.
	 */
	private void chargeService(long id,List<SubOrderItem> subOrderItems,boolean isCompleted){
		/**
		 * 更新费用
		 */
		ChargeServiceTask task = new ChargeServiceTask(this, id,subOrderItems,isCompleted);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			
			@Override
			public void onPreExecute() {
				showProgressDialog(ServiceActivity.this, "");
			}
			
			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				try {
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0) {
						String content = httpResult.getContent();
						if (!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							OrderItem item = gson.fromJson(content, OrderItem.class);
							if(orderItem != null){
								setView(item);
							} 
						}
					} else {
						String msg = httpResult.getError_message();
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(context, msg);
						}
					}
					handler.removeMessages(UPDATE_SERVICE_INFO);
					handler.sendEmptyMessageDelayed(UPDATE_SERVICE_INFO, 10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// TAG and the id are passed as the task's execute arguments.
		task.execute(TAG,id);
	}
	
	/**
	 * 更新代驾或专车人员信息
	 */
	private void updateLocation(long supplyID) {

		// Shares its task type with getPerambulator but only refreshes the field; the card views
		// are not rebuilt.
		GetPerambulatorLocation task = new GetPerambulatorLocation(this, supplyID);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result) {
				try {
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0) {
						String content = httpResult.getContent();
						if (!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							// This refreshes the perambulator field set by getPerambulator. It must
							// come before queryServiceDetails, because setView reads the field for
							// the marker coordinates.
							perambulator = gson.fromJson(content, Perambulator.class);
							// The detail query is chained only after a successful, non-empty
							// response; otherwise this tick still reschedules but shows no new
							// cost.
							queryServiceDetails(order.getId(), orderItem.item_code);
						}
					} else {
						String msg = httpResult.getError_message();
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(context, msg);
						}
					}
					// Removing any pending tick first keeps exactly one queued, because
					// queryServiceDetails reschedules again when it finishes and replaces this
					// one. An exception before this point skips the reschedule and stops the loop.
					handler.removeMessages(UPDATE_SERVICE_INFO);
					handler.sendEmptyMessageDelayed(UPDATE_SERVICE_INFO, 10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.execute();
	}
	
	/**
	 * 查询行程 
	 */
	private void queryServiceDetails(long orderId,String orderItemCode){
		
		// Shows a progress dialog on every poll.
		QueryServiceDetails task = new QueryServiceDetails(this, orderId,orderItemCode);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			
			@Override
			public void onPreExecute() {
				showProgressDialog(ServiceActivity.this,"");
			}
			
			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				try {
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0) {
						String content = httpResult.getContent();
						if (!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							// A local variable that shadows the field, so the fresh result reaches
							// setView but the orderItem field keeps the one from the extras.
							OrderItem orderItem = gson.fromJson(content, OrderItem.class);
							setView(orderItem);
						}
					} else {
						String msg = httpResult.getError_message();
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(context, msg);
						}
					}
					handler.removeMessages(UPDATE_SERVICE_INFO);
					handler.sendEmptyMessageDelayed(UPDATE_SERVICE_INFO, 10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		});
		task.execute();
	}
	
	/**
	 * 获取代驾或专车人员信息
	 */
	private void getPerambulator(long supplyID) {

		// Unlike updateLocation, this one-time load neither toasts server errors nor reschedules,
		// so it is not retried on failure.
		GetPerambulatorLocation task = new GetPerambulatorLocation(context, supplyID);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String result) {
				try {
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0) {
						String content = httpResult.getContent();
						if (!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							perambulator = gson.fromJson(content, Perambulator.class);
							setPerambulatorView(perambulator);
							// Must follow setPerambulatorView, which is where avatarImage is first
							// assigned.
							ImageLoader.getInstance().displayImage(perambulator.getHeader_image_url(), avatarImage);
							makerCurrentLocation(perambulator.getLatitude(),perambulator.getLongitude());
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.execute();
	}
}

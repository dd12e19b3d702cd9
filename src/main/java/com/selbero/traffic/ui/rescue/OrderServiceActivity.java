/*
 * Shows one driving or car-rental service item of an order and lets the user pick its destination,
 * see the price breakdown, view the assigned provider and submit the item. initContentView reads
 * the intent extras, binds the views, loads the provider profile when an existing item is past
 * status "O", and then setView fills in the start, the destination and the prices. Picking a
 * destination returns through onActivityResult, which sets isEdited and calls estimateCost. That
 * builds the base, distance and duration sub-items and posts them to the server, whose priced item
 * replaces orderItem and is redrawn. Commit sends a new OrderItem built from the order's start and
 * the chosen end, then opens the order list on success.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.PlanNode;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.CancelOrderServiceAsyncTask;
import com.selbero.traffic.async.EstimateCostAsyncTask;
import com.selbero.traffic.async.GetOrderDetailAsyncTask;
import com.selbero.traffic.async.GetPerambulatorLocation;
import com.selbero.traffic.async.OrderOrUpdateServiceAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderDetail;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.RepairFactoryEntity;
import com.selbero.traffic.model.SearchPlaceEntity;
import com.selbero.traffic.model.SubOrderItem;
import com.selbero.traffic.ui.BaseActivity;
import com.selbero.traffic.ui.MyOrderActivity2;
import com.selbero.traffic.ui.SearchPlaceActivity;
import com.selbero.traffic.util.DistanceUtils;
import com.selbero.traffic.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the destination text and the commit and cancel buttons; the fields below
 * are shared between those clicks, the picker results and the network callbacks.
 */
public class OrderServiceActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Provider panel; hidden when there is no orderItem or its status is "O", otherwise shown and
	 * filled by getPerambulator.
	 */
	private RelativeLayout perambulatorInfoRl;
	// 服务开始地点
	private TextView serviceStartTv;
	// 服务结束地点
	private TextView serviceEndTv;
	// 总时长约*分钟
	private TextView totalDuration;
	// 总里程约*公里
	private TextView totalMileageTv;
	/**
	 * Base price, filled from the DRIVING_BASE or CAR_RENTAL_BASE sub-item.
	 */
	private TextView startPriceTv;
	// 里程费*公里
	private TextView mileageTv;
	// 里程费 *元
	private TextView mileagePriceTv;
	// 时长费*分钟
	private TextView durationTv;
	// 时长费*元
	private TextView durationPriceTv;
	// 优惠金额
	private TextView deductibleTv;
	// 实际价格
	private TextView totalAmountTv;
	// 下单（修改订单）
	private Button orderService;
	// 取消订单
	private Button cancelOrder;
	// 评价等级
	private RatingBar gradeRb;
	// 司机或者专车名字
	private TextView perambulatorNameTv;
	// 评价等级
	private TextView rateGrade;
	// 已完成单数
	private TextView count;
	// 联系电话
	private ImageView call;
	// 司机或者专车头像
	private ImageView avatarImage;
	private long orderId;
	/**
	 * Parent order from the "order" extra; it supplies the start address, the coordinates and the
	 * id used by every request, and setView reads it directly.
	 */
	private Order mOrder;
	/**
	 * Destination for DRIVING when isSelfDefine is false; comes from the "factory" extra or from
	 * the factory picker.
	 */
	private RepairFactoryEntity repairFactoryEntity;
	/**
	 * Destination for car rental, or for DRIVING when the user picked a free place; set only by a
	 * picker result.
	 */
	private SearchPlaceEntity searchPlaceEntity;
	/**
	 * "DRIVING" selects the driving title, the factory picker and the DRIVING_* codes; any other
	 * value is handled as car rental.
	 */
	private String itemCode;
	// 是否更新订单
	private boolean isUpdate = false;
	// 是否修改订单服务
	private boolean isOrder = false;
	// 是否又修改订单
	private boolean isEdited = false;
	// 是否可以取消订单
	private boolean isCancelOrder = false;
	private static final String TAG = OrderServiceActivity.class.getSimpleName();
	/**
	 * The two request codes tell onActivityResult which picker returned, and so which extras to
	 * read.
	 */
	private static final int REQUEST_CODE_CHANGE_FACTORY = 1024;
	private static final int REQUEST_CODE_CHANGE_PLACE = 1025;
	private OrderItem orderItem;
	/**
	 * Distance string from DistanceUtils.getDistance; estimateCost later parses it with
	 * Double.valueOf, so it must be numeric.
	 */
	private String distance;
	/**
	 * Time from DistanceUtils.calculationTime; estimateCost divides it by 60 to get the minute
	 * quantity.
	 */
	private int duration;
	/**
	 * Name of the destination the user picked; when non-empty, initView shows it instead of the
	 * stored ext_s2.
	 */
	private String drivingServiceEnd;
	// 是否是自定义选择目的地
	private boolean isSelfDefine = false;

	private String serviceItemStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_service_details);
	}

	@Override
	protected void initContentView()
	{

		setRightBtnVisible(false);
		setLeftBtnVisible(false);
		// Runs first because the title below and the provider panel depend on the itemCode and
		// orderItem it fills.
		getIntentData();
		if (itemCode.equals("DRIVING"))
		{
			setMiddleTitle("代驾服务信息 ");
		}
		else
		{
			setMiddleTitle("专车服务信息 ");
		}
		perambulatorInfoRl = (RelativeLayout) findViewById(R.id.perambulator_info_rl);
		perambulatorNameTv = (TextView) findViewById(R.id.ec_tv_name);
		gradeRb = (RatingBar) findViewById(R.id.pb_grade_rb);
		// 不允许滑动
		gradeRb.setEnabled(false);
		call = (ImageView) findViewById(R.id.call_perambulator);
		avatarImage = (ImageView) findViewById(R.id.ec_iv_avatar);
		rateGrade = (TextView) findViewById(R.id.ec_rate_grade);
		count = (TextView) findViewById(R.id.ec_order_count);
		// Status "O" keeps the provider panel hidden; any other status loads the provider by
		// supplier_id.
		if (orderItem != null)
		{
			if (orderItem.status.equals("O"))
			{
				perambulatorInfoRl.setVisibility(View.GONE);
			}
			else
			{
				perambulatorInfoRl.setVisibility(View.VISIBLE);
				getPerambulator(orderItem.supplier_id);
			}
		}
		else
		{
			perambulatorInfoRl.setVisibility(View.GONE);
		}

		serviceStartTv = (TextView) mRoot.findViewById(R.id.ec_tv_service_start);
		serviceEndTv = (TextView) mRoot.findViewById(R.id.ec_tv_service_end);
		serviceEndTv.setOnClickListener(this);
		totalDuration = (TextView) mRoot.findViewById(R.id.ec_tv_total_duration);
		totalMileageTv = (TextView) mRoot.findViewById(R.id.ec_tv_total_mileage);
		startPriceTv = (TextView) mRoot.findViewById(R.id.pb_start_price);

		mileageTv = (TextView) mRoot.findViewById(R.id.ec_tv_mileage);
		mileagePriceTv = (TextView) mRoot.findViewById(R.id.pb_mileage_price);

		durationTv = (TextView) mRoot.findViewById(R.id.ec_tv_duration);
		durationPriceTv = (TextView) mRoot.findViewById(R.id.pb_duration_price);

		deductibleTv = (TextView) mRoot.findViewById(R.id.pb_deductible_price);
		totalAmountTv = (TextView) mRoot.findViewById(R.id.ec_tv_total_price);

		orderService = (Button) mRoot.findViewById(R.id.ec_btn_order_commit);
		orderService.setOnClickListener(this);
		cancelOrder = (Button) mRoot.findViewById(R.id.ec_btn_order_cancel);
		cancelOrder.setOnClickListener(this);
		// 数据的填充
		setView();
	}

	/**
	 * Fills the provider panel: name, completed count with a " 单" suffix, and the same
	 * user_rating_avg on both the disabled rating bar and its text. The call icon dials the
	 * provider's phone, and the avatar loads only for a non-empty URL.
	 */
	private void setPerambulatorView(final Perambulator perambulator)
	{
		perambulatorNameTv.setText(perambulator.getName());
		count.setText(String.valueOf(perambulator.user_rating_count) + " 单");
		gradeRb.setRating(perambulator.user_rating_avg);
		rateGrade.setText(String.valueOf(perambulator.user_rating_avg));
		call.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EtrafficConfig.callService(OrderServiceActivity.this, perambulator.getPhone());
			}
		});
		if (!TextUtils.isEmpty(perambulator.getHeader_image_url()))
		{
			ImageLoader.getInstance().displayImage(perambulator.getHeader_image_url(), avatarImage);
		}
	}

	/**
	 * Reads one of two extra shapes. A "factory" extra sets only the factory. Otherwise a present
	 * "orderItem" means an existing item is being edited, so isUpdate and isCancelOrder become
	 * true, and itemCode and the order are read as well.
	 */
	private void getIntentData()
	{

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("factory"))
			{
				repairFactoryEntity = (RepairFactoryEntity) bundle.get("factory");
			}
			else
			{
				orderItem = (OrderItem) bundle.getSerializable("orderItem");
				if (orderItem == null)
				{
					isCancelOrder = false;
					isUpdate = false;
				}
				else
				{
					isUpdate = true;
					isCancelOrder = true;
				}
				itemCode = bundle.getString("itemCode");
				mOrder = (Order) bundle.getSerializable("order");

			}
		}
	}

	/**
	 * Runs at start and after each estimate or order-detail reply; the commit button is green and
	 * enabled only while isEdited is true.
	 */
	private void setView()
	{
		serviceStartTv.setText(mOrder.getLocation());
		if (isEdited)
		{
			// 修改样式和可点击
			orderService.setBackgroundResource(R.drawable.bg_btn_green);
			// Padding is set again after each background change because setBackgroundResource can
			// replace the view's padding with the drawable's.
			orderService.setPadding(16, 16, 16, 16);
			orderService.setEnabled(true);
		}
		else
		{
			// 修改样式和可点击
			orderService.setBackgroundResource(R.drawable.bg_btn_gray);
			orderService.setPadding(16, 16, 16, 16);
			orderService.setEnabled(false);

		}
		initView(orderItem);
	}

	/**
	 * The destination text takes ext_s2 only while nothing has been picked, then a non-empty
	 * picked name, and otherwise the placeholder. For example, ext_s2 "A" with a picked "B" shows
	 * "B".
	 */
	private void initView(OrderItem orderItem)
	{
		if (orderItem == null && !isEdited)
		{
			serviceEndTv.setText("请选择目的地");
		}
		else
		{
			String endPlace = orderItem.ext_s2;
			if (!TextUtils.isEmpty(endPlace) && drivingServiceEnd == null)
			{
				serviceEndTv.setText(endPlace);
			}
			else if (!TextUtils.isEmpty(drivingServiceEnd))
			{
				serviceEndTv.setText(drivingServiceEnd);
			}
			else
			{
				serviceEndTv.setText("请选择目的地");
			}
			// Prices are redrawn only when sub-items exist, so an item without them keeps the
			// earlier breakdown text.
			if (orderItem.subOrderItems != null && orderItem.subOrderItems.size() > 0)
			{
				initPrice(orderItem.subOrderItems);
			}
			// A non-zero discount gets a minus prefix, so 5.0 shows "-5.00元" and 0 shows "0.00元".
			if (orderItem.discount_amount != 0)
			{
				deductibleTv.setText(String.format("-%.2f元", orderItem.discount_amount));
			}
			else
			{
				deductibleTv.setText(String.format("%.2f元", orderItem.discount_amount));
			}
			totalAmountTv.setText(String.format("%.2f元", orderItem.payment_amount));
		}

	}

	/**
	 * Matches each sub-item by code, accepting either the DRIVING_ or the CAR_RENTAL_ variant;
	 * other codes are ignored, and a later match overwrites an earlier one.
	 */
	private void initPrice(List<SubOrderItem> mSubOrderItems)
	{
		for (SubOrderItem subOrderItem : mSubOrderItems)
		{
			if ("DRIVING_BASE".equals(subOrderItem.item_code) || "CAR_RENTAL_BASE".equals(subOrderItem.item_code))
			{
				startPriceTv.setText(String.format("%.2f元", subOrderItem.amount));
			}
			else if ("DRIVING_KM".equals(subOrderItem.item_code) || "CAR_RENTAL_KM".equals(subOrderItem.item_code))
			{
				mileageTv.setText("里程费（" + String.format("%.2f公里", subOrderItem.quantity) + ")");
				mileagePriceTv.setText(String.format("%.2f元", subOrderItem.amount));
				// The total line prints the raw double, so a quantity of 12.5 gives "总里程约12.5公里"
				// here but "12.50公里" in the fee label.
				totalMileageTv.setText("总里程约" + subOrderItem.quantity + "公里");
			}
			else if ("DRIVING_MIN".equals(subOrderItem.item_code) || "CAR_RENTAL_MIN".equals(subOrderItem.item_code))
			{
				durationTv.setText("时长费（" + String.format("%.2f分钟", subOrderItem.quantity) + ")");
				durationPriceTv.setText(String.format("%.2f元", subOrderItem.amount));
				totalDuration.setText("总时长约" + subOrderItem.quantity + "分钟");
			}
		}
	}

	/**
	 * Chooses the end point in the same way as commitAction: the factory for DRIVING unless a free
	 * place was picked, otherwise the searched place. It then stores the distance and asks for the
	 * route time asynchronously; the callback builds the three sub-items and sends them for
	 * pricing.
	 */
	private void estimateCost()
	{
		PlanNode startNode = PlanNode.withLocation(new LatLng(mOrder.getLatitude(), mOrder.getLongitude()));
		PlanNode endNode;
		if ("DRIVING".equals(itemCode) && !this.isSelfDefine)
		{
			endNode = PlanNode.withLocation(new LatLng(repairFactoryEntity.latitude, repairFactoryEntity.longitude));
			this.distance = DistanceUtils.getDistance(mOrder.getLatitude(), mOrder.getLongitude(), repairFactoryEntity.latitude, repairFactoryEntity.longitude);
		}
		else
		{
			endNode = PlanNode.withLocation(new LatLng(searchPlaceEntity.latitude, searchPlaceEntity.longitude));
			this.distance = DistanceUtils.getDistance(mOrder.getLatitude(), mOrder.getLongitude(), searchPlaceEntity.latitude, searchPlaceEntity.longitude);
		}
		DistanceUtils.calculationTime(startNode, endNode, new DistanceUtils.onGetTimeListener()
		{
			@Override
			public void getTime(int time)
			{
				duration = time;
				List<SubOrderItem> subOrderItems = new ArrayList<>();
				// The Base price
				SubOrderItem subOrderItem = new SubOrderItem();
				if ("DRIVING".equals(itemCode))
				{
					subOrderItem.item_code = "DRIVING_BASE";
				}
				else
				{
					subOrderItem.item_code = "CAR_RENTAL_BASE";
				}
				// The base item always has a quantity of 1; the server's reply fills in its
				// amount.
				subOrderItem.quantity = 1;
				subOrderItems.add(subOrderItem);
				// The distance km;
				SubOrderItem subOrderItem1 = new SubOrderItem();
				if ("DRIVING".equals(itemCode))
				{
					subOrderItem1.item_code = "DRIVING_KM";
				}
				else
				{
					subOrderItem1.item_code = "CAR_RENTAL_KM";
				}
				subOrderItem1.quantity = Double.valueOf(distance);
				subOrderItems.add(subOrderItem1);
				// The duration;
				SubOrderItem subOrderItem2 = new SubOrderItem();
				if ("DRIVING".equals(itemCode))
				{
					subOrderItem2.item_code = "DRIVING_MIN";
				}
				else
				{
					subOrderItem2.item_code = "CAR_RENTAL_MIN";
				}
				// Integer division truncates, so a time of 150 gives a quantity of 2.0.
				subOrderItem2.quantity = duration / 60;
				subOrderItems.add(subOrderItem2);
				estimateCostTask(subOrderItems);
			}
		});

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.ec_tv_service_end:
				selectEndPlace(itemCode);
				break;
			case R.id.ec_btn_order_commit:
				// 提交
				commitAction();
				break;
			case R.id.ec_btn_order_cancel:
				// 取消订单
				cancelAction();
				break;
		}
	}

	/**
	 * Builds a fresh item. ext_s1, ext_n1 and ext_n3 hold the start address, longitude and
	 * latitude, and ext_s2, ext_n2 and ext_n4 hold the same for the end. After an estimate,
	 * this.orderItem is the server's reply, so the id copied here comes from it.
	 */
	private void commitAction()
	{
		OrderItem orderItem = new OrderItem();
		orderItem.item_code = itemCode;
		orderItem.ext_s1 = mOrder.getLocation();
		orderItem.ext_n1 = mOrder.getLongitude();
		orderItem.ext_n3 = mOrder.getLatitude();
		if (this.orderItem != null)
		{
			orderItem.id = this.orderItem.id;
		}
		if (itemCode.equals("DRIVING") && !isSelfDefine)
		{
			orderItem.ext_s2 = repairFactoryEntity.address;
			orderItem.ext_n2 = repairFactoryEntity.longitude;
			orderItem.ext_n4 = repairFactoryEntity.latitude;
			// company_id is set only when a factory is the destination.
			orderItem.company_id = repairFactoryEntity.id;
		}
		else
		{
			orderItem.ext_s2 = searchPlaceEntity.searchName;
			orderItem.ext_n2 = searchPlaceEntity.longitude;
			orderItem.ext_n4 = searchPlaceEntity.latitude;
		}
		commitService(orderItem);
	}

	/**
	 * The cancel button only closes the screen; no request is sent from here.
	 */
	private void cancelAction()
	{
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing, so the previous destination and prices stay.
		if (resultCode == RESULT_OK)
		{

			if (requestCode == REQUEST_CODE_CHANGE_FACTORY)
			{
				// The "selfDefine" extra means the user picked a free place rather than a factory;
				// a factory picked later clears isSelfDefine again.
				if (data.hasExtra("selfDefine"))
				{
					this.isSelfDefine = true;
					this.searchPlaceEntity = (SearchPlaceEntity) data.getExtras().getSerializable("selectPlace");
					// isEdited follows whether the returned entity is non-null.
					this.isEdited = searchPlaceEntity != null ? true : false;
					this.drivingServiceEnd = searchPlaceEntity.searchName;

				}
				else
				{
					// Picking a factory clears any earlier free-place choice, so later estimates
					// and commits use the factory.
					this.isSelfDefine = false;
					this.repairFactoryEntity = (RepairFactoryEntity) data.getExtras().getSerializable("factory");
					this.isEdited = repairFactoryEntity != null ? true : false;
					this.drivingServiceEnd = repairFactoryEntity.name_cn;
				}
			}
			else if (requestCode == REQUEST_CODE_CHANGE_PLACE)
			{
				this.searchPlaceEntity = (SearchPlaceEntity) data.getExtras().getSerializable("selectPlace");
				this.drivingServiceEnd = searchPlaceEntity.searchName;
				this.isEdited = searchPlaceEntity != null ? true : false;
			}
			// The cost is estimated only after a pick that left isEdited true.
			if (isEdited)
			{
				orderService.setEnabled(true);
				orderService.setBackgroundResource(R.drawable.bg_btn_green);
				// 计算费用
				estimateCost();
			}
		}
	}

	/**
	 * DRIVING opens the factory list with the order passed along; any other item code opens the
	 * place search with no extras.
	 */
	private void selectEndPlace(String itemCode)
	{
		if (itemCode.equals("DRIVING"))
		{
			// 跳转到选择修理厂列表
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", mOrder);
			// onActivityResult reads REQUEST_CODE_CHANGE_FACTORY as either a factory or a
			// self-defined place.
			IntentUtil.startActivityForResut(this, RepairFactoryActivity.class, bundle, REQUEST_CODE_CHANGE_FACTORY);
		}
		else
		{
			// onActivityResult reads REQUEST_CODE_CHANGE_PLACE as a searched place.
			IntentUtil.startActivityForResut(this, SearchPlaceActivity.class, null, REQUEST_CODE_CHANGE_PLACE);
		}
	}

	/**
	 * Sends the item as an update or a new order according to isUpdate. A result code of 0 shows a
	 * toast and redirects to the order list; otherwise the server's message is shown when it is
	 * non-empty.
	 */
	private void commitService(OrderItem item)
	{
		OrderOrUpdateServiceAsyncTask task = new OrderOrUpdateServiceAsyncTask(this, item, mOrder.getId(), this.isUpdate);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute()
			{
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result)
			{
				hideProgressDialog();
				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0)
				{
					Toast.makeText(OrderServiceActivity.this, " 订购服务成功！", Toast.LENGTH_LONG).show();
					IntentUtil.redirect(OrderServiceActivity.this, MyOrderActivity2.class, true, null);
				}
				else
				{
					String msg = httpResult.getError_message();
					if (!TextUtils.isEmpty(msg))
					{
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * Same request pattern for cancelling by item id; a non-zero result closes the dialog with no
	 * message.
	 */
	private void cancelOrderService(long itemId)
	{
		CancelOrderServiceAsyncTask asyncTask = new CancelOrderServiceAsyncTask(context, itemId);
		asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute()
			{
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result)
			{
				hideProgressDialog();
				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0)
				{
					Toast.makeText(OrderServiceActivity.this, " 退订服务成功！", Toast.LENGTH_LONG).show();
					IntentUtil.redirect(OrderServiceActivity.this, MyOrderActivity2.class, true, null);
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * Prices the sub-items on the server. A successful non-empty reply becomes the new orderItem
	 * and setView redraws the breakdown and totals; an empty or failed reply leaves the screen
	 * unchanged.
	 */
	private void estimateCostTask(List<SubOrderItem> sub)
	{
		EstimateCostAsyncTask task = new EstimateCostAsyncTask(this, mOrder.getId(), sub);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute()
			{
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result)
			{
				hideProgressDialog();
				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0)
				{
					Gson gson = new Gson();
					String content = httpResult.getContent();
					if (!TextUtils.isEmpty(content))
					{
						orderItem = gson.fromJson(content, OrderItem.class);
						setView();
					}
				}
			}
		});
		task.execute();
	}

	private void getOrderDetail(long order_id)
	{
		// The activity's TAG is passed together with the order id as the task arguments.
		this.newGetOrderDetailAsyncTask().execute(TAG, order_id);
	}

	/**
	 * The returned task replaces mOrder with the order in the detail reply and redraws; on failure
	 * it shows the server's message when there is one.
	 */
	private GetOrderDetailAsyncTask newGetOrderDetailAsyncTask()
	{
		GetOrderDetailAsyncTask asyncTask = new GetOrderDetailAsyncTask(this);
		asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute()
			{
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result)
			{
				hideProgressDialog();
				HttpResult httpResult = ParseUtil.parseResult(result);
				if (httpResult.getCode() == 0)
				{
					if (!TextUtils.isEmpty(httpResult.getContent()))
					{

						Gson gson = new Gson();
						OrderDetail mOrderDetail = gson.fromJson(httpResult.getContent(), OrderDetail.class);
						if (mOrderDetail != null)
						{
							OrderServiceActivity.this.mOrder = mOrderDetail.getOrder();
							setView();
						}
					}
				}
				else
				{
					String msg = httpResult.getError_message();
					if (!TextUtils.isEmpty(msg))
					{
						ToastUtil.show(context, msg);
					}
				}
			}
		});
		return asyncTask;
	}

	/**
	 * Loads the provider with no progress dialog. Any exception while parsing or filling the panel
	 * is caught and printed, so the panel then keeps its layout defaults.
	 */
	private void getPerambulator(long id)
	{
		GetPerambulatorLocation task = new GetPerambulatorLocation(this, id);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener()
		{

			@Override
			public void onPreExecute()
			{
			}

			@Override
			public void onPostExecute(String result)
			{

				try
				{
					HttpResult httpResult = ParseUtil.parseResult(result);
					if (httpResult.getCode() == 0)
					{
						String content = httpResult.getContent();
						if (!TextUtils.isEmpty(content))
						{
							Gson gson = new Gson();
							Perambulator perambulator = gson.fromJson(content, Perambulator.class);
							setPerambulatorView(perambulator);
						}
					}
					else
					{
						String msg = httpResult.getError_message();
						if (!TextUtils.isEmpty(msg))
						{
							ToastUtil.show(context, msg);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		task.execute();
	}

}

/*
 * Shows the detail screen for one order. It reads order_id from the launching intent and loads the
 * order through GetOrderDetailAsyncTask each time the screen resumes with a nonzero id and
 * isNeedRefresh set. The reply fills the header fields, the rental and driving service rows, a
 * repair section, a pay button and a row of order images. Taps on buttons and rows either open
 * another activity with the order in a Bundle or start an async task; cancel, complete, image
 * upload and image delete call getOrderDetail again when they succeed. Photos from the camera or
 * album are scaled, compressed and watermarked with the file time, then posted as multipart form
 * data on a worker thread that reports back through postHandler. selectService and orderItemClick
 * read mOrder, so they need a completed first load.
 */
package com.selbero.traffic.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ScreenUtil;
import com.sannee.util.ToastUtil;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.CancelOrderServiceAsyncTask;
import com.selbero.traffic.async.CompleteOrderAsyncTask;
import com.selbero.traffic.async.GetOrderDetailAsyncTask;
import com.selbero.traffic.async.PayTask;
import com.selbero.traffic.async.RemoveImgAsyncTask;
import com.selbero.traffic.interfac.OnAvatarDlgClick;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.OrderDetail;
import com.selbero.traffic.model.OrderImage;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.RepairOrder;
import com.selbero.traffic.ui.rescue.OrderServiceActivity;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.PicUploadUtil;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.TextUtil;
import com.selbero.traffic.util.TimeUtil;
import com.selbero.traffic.util.Urls;
import com.selbero.traffic.widget.OrderImageView;
import com.selbero.traffic.widget.SelectButton;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 * 
 */
public class MyOrderActivity2 extends BaseThemeActivity implements
		View.OnClickListener, OnAvatarDlgClick {

	/**
	 * Used as the log tag and also passed as the first argument to the detail, complete and
	 * remove-image tasks.
	 */
	private final static String TAG = MyOrderActivity2.class.getSimpleName();

	private final static int REQUEST_FROM_SERVICE_DETAILS = 1009;
	/**
	 * Zero means the intent carried no id. onResume, the add-photo button, completeOrder and the
	 * reloads after an upload or delete skip their work on zero, while the refresh and pay buttons
	 * still send it.
	 */
	private long order_id = 0;

	/**
	 * The order parsed in the detail task's onPostExecute. It stays null until a load succeeds and
	 * is handed to the screens opened from here inside their bundles.
	 */
	private Order mOrder = null;
	ImageView ik_btn_back; // 返回按钮
	ImageView ik_btn_refresh; // 刷新按钮

	TextView ec_tv_order_num; // 订单序列号
	TextView ec_tv_orderNum; // 订单序列号
	TextView ec_tv_location;
	TextView ec_tv_time;
	TextView ec_tv_name;
	TextView ec_tv_car_name;
	LinearLayout ec_rl_service; // 服务类型的容器
	LinearLayout reportContainerLl; // 出险报案的容器
	TextView ec_tv_service; // 服务类型
	TextView ec_tv_state; // 状态
	SelectButton rentalService; // 包车服务
	SelectButton drivingService; // 代驾服务

	LinearLayout rentalServiceItem;
	LinearLayout drivingServiceItem;

	TextView rentalServiceAddress; // 出发地址与目的地址
	TextView drivingServiceAddress; // 出发地址与目的地址
	LinearLayout rentalServiceComplete; // 完成信息
	LinearLayout drivingServiceComplete; // 完成信息

	TextView rentalServiceStatus; // 包车服务状态
	TextView rentalServiceCost; // 包车服务花费
	TextView drivingServiceStatus; // 代驾服务状态
	TextView drivingServiceCost; // 代驾服务花费

	LinearLayout rescueService; // 救援服务
	TextView rescueStatus; // 救援状态
	TextView repairCompanyNameTv;// 维修厂名称
	LinearLayout repairPayLl; // 维修需支付
	TextView repairCostTv; // 维修需支付金额

	TextView serviceType; // 服务类型
	private Button payButton; // 支付按钮

	Button completeBtn; // 完成按钮

	private boolean isOrderDriving = false; // 是否代驾服务
	private boolean isOrderRental = false; // 是否包车服务

	/**
	 * Copied from mOrder on every setData. The repair row's click handler and the pay total read
	 * it, and null hides the repair section.
	 */
	private RepairOrder repairOrder; // 维修订单
	private OrderItem serviceItemCode; // 完成状态的Item

	private String rentalServiceEnd; // 单一服务的目的地
	private String drivingServiceEnd;

	LinearLayout ec_ll_container; // 图片容器
	ImageView ec_ib_add; // 添加图片容器

	/**
	 * Placeholder view for the most recently picked photo. Each new pick replaces the reference,
	 * and postHandler either hides its progress or removes it once the upload ends.
	 */
	private OrderImageView mTempOrderImgView = null; // 上传中的临时图片控件

	/**
	 * Set by onCameraClick to the file the camera should write, or in onActivityResult from the
	 * album result. A camera result with this still null falls back to the most recent picture on
	 * the device.
	 */
	private String mPicPath;
	/**
	 * Starts true so that the first onResume loads the order.
	 */
	private boolean isNeedRefresh = true; // 是否需要刷新

	/**
	 * Shared by every server image that addPic adds. A tap opens the URL in ImageViewActivity, and
	 * delete goes through removeImg's confirmation dialog.
	 */
	OrderImageView.OnOrderImageClick mOnOrderImageClick = new OrderImageView.OnOrderImageClick() {

		@Override
		public void onImageClick(String picUrl) {
			Bundle bundle = new Bundle();
			bundle.putString("picUrl", picUrl);
			IntentUtil.redirect(context, ImageViewActivity.class, false,
					bundle);
		}

		@Override
		public void onDeleteClick(long imageId) {
			removeImg(imageId);
		}
	};

	// 此方法专门处理子线程中传来的请求服务器端接口的成功与否的消息。
	private int responsecode = 0; // 请求结果
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. UploadPicture
	 * sends what = 1 when the server stored the image and 0 in every other case.
	 */
	Handler postHandler = new Handler() { // 此handler接收子线程消息
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Set back to true before the reload so that later resumes refresh again.
				isNeedRefresh = true;
				// 上传成功
				mTempOrderImgView.setProgressGone();

				Toast.makeText(MyOrderActivity2.this, "上传成功",
						Toast.LENGTH_SHORT).show();

				// The reload replaces the placeholder, because setImage clears the container and
				// rebuilds it from the server's image list.
				if (order_id != 0) {
					// 重新获取订单详情
					getOrderDetail(order_id);
				}

				break;

			case 0:
				// 上传失败
				isNeedRefresh = true;
				mTempOrderImgView.setProgressGone();
				// On failure no reload follows, so the placeholder has to be removed here by hand.
				ec_ll_container.removeView(mTempOrderImgView);
				Toast.makeText(MyOrderActivity2.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.i(TAG, "onCreate()...");

		setContentView(R.layout.act_my_order2);

		// getIntentData must run before onResume, which needs order_id. The first detail load
		// happens in onResume, not here.
		getIntentData();
		initView(); // 初始化
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only replaces the stored intent. order_id keeps the value read in onCreate because
		// getIntentData is not called again.
		setIntent(intent);
	}

	// 获得订单id
	private void getIntentData() {
		// When the extra is missing the default 0L is used, and the order_id checks treat that as
		// no order.
		order_id = getIntent().getLongExtra("order_id", 0L);
	}

	// 初始化页面信息
	private void initView() {
		// Only looks up views and wires listeners. The two service buttons get their click
		// listeners later, in setData, and only for orders that are not of type S.
		ik_btn_back = (ImageView) findViewById(R.id.ik_btn_back);
		ik_btn_back.setOnClickListener(this);
		ik_btn_refresh = (ImageView) findViewById(R.id.ik_btn_refresh);
		ik_btn_refresh.setOnClickListener(this);
		ec_tv_order_num = (TextView) findViewById(R.id.ec_tv_order_num);
		ec_tv_orderNum = (TextView) findViewById(R.id.ec_tv_orderNum);
		ec_tv_location = (TextView) findViewById(R.id.ec_tv_location);
		ec_tv_time = (TextView) findViewById(R.id.ec_tv_time);
		ec_tv_name = (TextView) findViewById(R.id.ec_tv_name);
		ec_tv_car_name = (TextView) findViewById(R.id.ec_tv_car_series);
		ec_rl_service = (LinearLayout) findViewById(R.id.ec_rl_service);
		reportContainerLl = (LinearLayout) findViewById(R.id.ll_report_container);
		ec_tv_service = (TextView) findViewById(R.id.ec_tv_service);
		ec_tv_state = (TextView) findViewById(R.id.ec_tv_state);

		ec_ll_container = (LinearLayout) findViewById(R.id.ec_ll_container);
		ec_ib_add = (ImageView) findViewById(R.id.ec_ib_add);
		ec_ib_add.setOnClickListener(this);

		serviceType = (TextView) findViewById(R.id.ec_tv_order_type);

		rentalService = (SelectButton) findViewById(R.id.ec_btn_service_rental);
		drivingService = (SelectButton) findViewById(R.id.ec_btn_service_driving);

		rentalServiceItem = (LinearLayout) findViewById(R.id.ec_ll_service_rental_item);
		rentalServiceItem.setOnClickListener(this);

		drivingServiceItem = (LinearLayout) findViewById(R.id.ec_ll_service_driving_item);
		drivingServiceItem.setOnClickListener(this);

		rentalServiceAddress = (TextView) findViewById(R.id.rental_service_start_end_address);
		drivingServiceAddress = (TextView) findViewById(R.id.driving_service_start_end_address);

		rentalServiceComplete = (LinearLayout) findViewById(R.id.ec_rental_service_complete);
		drivingServiceComplete = (LinearLayout) findViewById(R.id.ec_driving_service_complete);

		rentalServiceStatus = (TextView) findViewById(R.id.rental_service_pay_status);
		rentalServiceCost = (TextView) findViewById(R.id.rental_service_pay_num);

		drivingServiceStatus = (TextView) findViewById(R.id.driving_service_pay_status);
		drivingServiceCost = (TextView) findViewById(R.id.driving_service_pay_num);

		rescueService = (LinearLayout) findViewById(R.id.ec_ll_rescue);
		rescueService.setOnClickListener(this);

		rescueStatus = (TextView) findViewById(R.id.rescue_status);
		repairCompanyNameTv = (TextView) findViewById(R.id.rescue_repair_factory_address);

		repairPayLl = (LinearLayout) findViewById(R.id.ec_repair_service_payable);
		repairCostTv = (TextView) findViewById(R.id.repair_service_pay_num);

		payButton = (Button) findViewById(R.id.ec_btn_pay);
		payButton.setOnClickListener(this);

		completeBtn = (Button) findViewById(R.id.ec_btn_complete);
		completeBtn.setOnClickListener(this);
	}

	// 在动态添加图片控件前清空原来的控件
	private void setImage(List<OrderImage> orderImages) {
		// Clearing first also drops any upload placeholder still in the container, so the list
		// always mirrors the last server reply.
		ec_ll_container.removeAllViews();
		// A null or empty list leaves the container empty, and addPic skips entries that lack an
		// id or a URL.
		if (orderImages != null && orderImages.size() != 0) {
			for (OrderImage img : orderImages) {
				addPic(img);
			}
		}

	}

	// 设置订单信息
	private void setData(Order mOrder) {

		// A null order changes nothing, so the screen keeps whatever the previous load drew.
		if (mOrder != null) {

			ec_tv_order_num.setText(mOrder.getDisplay_id());
			ec_tv_orderNum.setText(mOrder.getDisplay_id());

			ec_tv_location.setText(mOrder.getLocation());
			ec_tv_time
					.setText(TimeUtil.sToDate3(mOrder.getCreate_datetime() / 1000));

			if (mOrder.car != null) {
				ec_tv_car_name.setText(mOrder.car.model_name);
			}

			Perambulator mPerambulator = mOrder.getPerambulator();

			String mPbInfo = "";
			// Name and phone must both be non-empty to show them together. For example, name N and
			// phone 123 give "N(123)"; otherwise the placeholder 无 is shown.
			if (mPerambulator != null && !TextUtils.isEmpty(mPerambulator.getName())
					&& !TextUtils.isEmpty(mPerambulator.getPhone())) {
				mPbInfo = mPerambulator.getName() + "(" + mPerambulator.getPhone()
						+ ")";
			} else {
				mPbInfo = "无";
			}
			ec_tv_name.setText(mPbInfo);

			// Type S hides the report and service-choice sections. Any other type is shown as an
			// accident report, and both service buttons are reset before the item loop selects
			// them again. order_type must not be null here because equals is called on it.
			if (mOrder.order_type.equals("S")) { // 交通拯救
				reportContainerLl.setVisibility(View.GONE);
				ec_rl_service.setVisibility(View.GONE);

				serviceType.setText("交通拯救");
				// Reset, so that a refresh does not find a driving item already selected and
				// have selectService cancel it.
				drivingService.setSelected(false);

			} else { // 出险报案
				serviceType.setText("出险报案");

				rentalService.setText("专车");
				rentalService.setOnClickListener(this);
				drivingService.setText("代驾");
				drivingService.setOnClickListener(this);

				// Both buttons start unselected, hidden and disabled. The item loop re-enables
				// those whose item is still open, and the checks after the loop re-enable any
				// button left unselected.
				rentalService.setSelected(false);
				drivingService.setSelected(false);
				rentalServiceItem.setVisibility(View.GONE);
				drivingServiceItem.setVisibility(View.GONE);

				rentalService.setEnabled(false);
				drivingService.setEnabled(false);
			}

			setOrderState(mOrder);

			// When items exist the complete button is hidden. Without items it shows only while
			// the order state is Perambulated.
			if (mOrder.orderItems != null && mOrder.orderItems.size() > 0) {
				completeBtn.setVisibility(View.GONE);

				// Each item with a known code selects its button and shows its row. The rental
				// button stays enabled for status O, W or A, and the driving button only for O or
				// W. Any other status leaves the button disabled.
				for (OrderItem mItem : mOrder.orderItems) {
					if ("CAR_RENTAL".equals(mItem.item_code)) {
						rentalService.setSelected(true);
						rentalServiceItem.setVisibility(View.VISIBLE);
						isOrderRental = true;

						if ("O".equals(mItem.status)
								|| "W".equals(mItem.status)
								|| "A".equals(mItem.status)) {
							rentalService.setEnabled(true);
						}

						// 包车服务
						setOrderItemView(mItem);

					} else if ("DRIVING".equals(mItem.item_code)) {
						// drivingService was just reset to unselected, so this call takes the
						// not-selected branch. It selects the button, shows the row and writes the
						// destination prompt, and setOrderItemView then overwrites that prompt for
						// any status it knows.
						selectService("DRIVING");

						isOrderDriving = true;
						drivingServiceItem.setVisibility(View.VISIBLE);
						drivingService.setSelected(true);

						if ("O".equals(mItem.status)
								|| "W".equals(mItem.status)) {
							drivingService.setEnabled(true);
						}

						setOrderItemView(mItem);

					}

				}
			} else { // 订单item出于一种什么状态
				if ("Perambulated".equals(mOrder.getState())) {
					completeBtn.setVisibility(View.VISIBLE);

				} else {
					completeBtn.setVisibility(View.GONE);

				}
			}

			// A button that is not selected is always enabled, so the user can add a service the
			// order does not have yet through selectService.
			if (!rentalService.getSelectedStatus()) {
				rentalService.setEnabled(true);
			}
			if (!drivingService.getSelectedStatus()) {
				drivingService.setEnabled(true);
			}

			repairOrder = mOrder.repairOrder;
			if (repairOrder != null) {
				rescueService.setVisibility(View.VISIBLE);

				repairCompanyNameTv.setText(TextUtil
						.getStringContent(repairOrder.company_name));

				initRepairItem(repairOrder);

			} else {
				rescueService.setVisibility(View.GONE);
			}

			// The pay button appears only in state Payable. getState must not be null here because
			// equals is called on it.
			if (mOrder.getState().equals("Payable")) {

				payButton.setVisibility(View.VISIBLE);

				// 处理支付行的时候，及显示服务费用，又显示维修费用造成的总和
				double am = 0;
				// The total is the order amount plus the repair order's payment amount. For
				// example, 120 and 35.5 give 155.5, which shows as 155.50 because of the
				// two-decimal format.
				if (repairOrder != null) {
					am = mOrder.payment_amount
							+ Double.valueOf(repairOrder.payment_amount);
				} else {
					am = mOrder.payment_amount;
				}

				String amount = String.format(String.format("确定支付：%.2f元",
						am));

				payButton.setText(amount);

			} else {
				payButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置OrderItem的状态
	 * 
	 * @param item
	 */
	private void setOrderItemView(OrderItem item) {
		if (item != null) {
			if (item.item_code.equals("CAR_RENTAL")) { // 包车
				if ("O".equals(item.status)
						|| "W".equals(item.status)
						|| "A".equals(item.status)) {
					rentalServiceAddress.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(item.ext_s2)) {
						rentalServiceAddress.setText(item.ext_s2);
					} else {
						rentalServiceAddress.setText("请选择目的地");
					}

				} else if (item.status.equals("I")) { // 不显示出发地点
					rentalServiceAddress.setVisibility(View.GONE);
					rentalServiceComplete.setVisibility(View.VISIBLE);

					rentalServiceStatus.setText(R.string.during_rental_service);
					rentalServiceCost.setText(String.valueOf(item.amount) + "元");

				} else if (item.status.equals("P")) {
					rentalServiceAddress.setVisibility(View.GONE);
					rentalServiceComplete.setVisibility(View.VISIBLE);

					rentalServiceStatus.setText(R.string.wait_pay);
					rentalServiceCost.setText(String.valueOf(item.payment_amount)
							+ "元");

				} else if (item.status.equals("C")) { // 待评论
					rentalServiceAddress.setVisibility(View.VISIBLE);
					rentalServiceComplete.setVisibility(View.GONE);

					rentalServiceAddress.setTextColor(getResources().getColor(
							R.color.ec_green));
					rentalServiceAddress.setText(getString(R.string.wait_rate));

				} else if (item.status.equals("F")) { // 完成
					rentalServiceAddress.setVisibility(View.VISIBLE);
					rentalServiceComplete.setVisibility(View.GONE);

					rentalServiceAddress.setTextColor(getResources().getColor(
							R.color.ec_green));
					rentalServiceAddress
							.setText(getString(R.string.compete_service));
				}

			} else if (item.item_code.equals("DRIVING")) { // 代驾
				if ("O".equals(item.status)
						|| "W".equals(item.status)
						|| "A".equals(item.status)) {
					drivingServiceAddress.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(item.ext_s2)) {
						drivingServiceAddress.setText(item.ext_s2);
					} else {
						drivingServiceAddress.setText("请选择目的地");
					}

				} else if (item.status.equals("I")) { // 服务中
					drivingServiceAddress.setVisibility(View.GONE);
					drivingServiceComplete.setVisibility(View.VISIBLE);

					drivingServiceStatus
							.setText(R.string.during_rental_service);
					drivingServiceCost.setText(String.valueOf(item.amount)
							+ "元");

				} else if (item.status.equals("P")) {
					drivingServiceAddress.setVisibility(View.GONE);
					drivingServiceComplete.setVisibility(View.VISIBLE);

					drivingServiceStatus.setText(R.string.wait_pay);
					drivingServiceCost.setText(String
							.valueOf(item.payment_amount) + "元");

				} else if (item.status.equals("C")) {
					drivingServiceAddress.setVisibility(View.VISIBLE);
					drivingServiceComplete.setVisibility(View.GONE);

					drivingServiceAddress.setTextColor(getResources().getColor(
							R.color.ec_green));
					drivingServiceAddress.setText(getString(R.string.wait_rate));

				} else if (item.status.equals("F")) {
					drivingServiceAddress.setVisibility(View.VISIBLE);
					drivingServiceComplete.setVisibility(View.GONE);

					drivingServiceAddress.setTextColor(getResources().getColor(
							R.color.ec_green));
					drivingServiceAddress
							.setText(getString(R.string.compete_service));
				}
			}
		}
	}

	// 初始化维修应急费
	private void initRepairItem(RepairOrder repairOrder) {
		// 维修
		if (repairOrder.status.equals("P")) { // 待支付
			// Status P shows the amount row in place of the status text; every other status is
			// labelled through setRepairStatus.
			repairPayLl.setVisibility(View.VISIBLE);
			rescueStatus.setVisibility(View.GONE);

			repairCostTv.setText(repairOrder.amount + "元");
		} else { // 其它的状态
			repairPayLl.setVisibility(View.GONE);
			rescueStatus.setVisibility(View.VISIBLE);

			setRepairStatus(repairOrder.status);
		}

	}

	/**
	 * Maps the repair status letter to its label, and an unknown letter gives an empty label. The
	 * P case is not reached from initRepairItem, which handles P itself.
	 */
	private void setRepairStatus(String status) {
		String statu = "";
		if (status.equals("S")) { // 送修路程中
			statu = "送修路程中";
		} else if (status.equals("C")) {
			statu = "维修厂查车中";
		} else if (status.equals("P")) {
			statu = "待支付";
		} else if (status.equals("R")) { // 维修中
			statu = "维修中";
		} else if (status.equals("M")) {
			statu = "待评论";
		} else if (status.equals("F")) {
			statu = "完成";
		}
		rescueStatus.setText(statu);
	}

	// 设置服务类型
	private void setServiceType(String serviceType) {
		// A code that is empty or unknown leaves the label unchanged.
		if (!TextUtils.isEmpty(serviceType)) {
			if (serviceType.equals("CAR_RENTAL")) {
				ec_tv_service.setText("专车服务");
			} else if (serviceType.equals("DRIVING")) {
				ec_tv_service.setText("代驾服务");

			}
		}
	}

	// 拼接不同颜色的字符串
	private String dealColorString(String start, String end) {
		// Builds HTML for a from/to line with both places in green. The start loses everything up
		// to and including its first 市; when there is no 市, indexOf returns -1 and substring(0)
		// keeps the whole string. For example, start "X市Y路" and end "Z" give from "Y路", a line
		// break, then to "Z".
		int index = start.indexOf("市");
		String newStr = start.substring(index + 1, start.length()); // 去掉“市”及其之前的部分

		StringBuffer buffer = new StringBuffer();
		buffer.append("<font color=\"black\">").append("从</font>")
				.append("<font color=\"#38be69\">").append(newStr + "</font>")
				.append("<br>").append("<font color=\"black\">")
				.append("到</font>").append("<font color=\"#38be69\">")
				.append(end + "</font>");

		return buffer.toString();
	}

	// 设置订单的状态信息
	private void setOrderState(Order mOrder) {
		// Perambulated and Payable share the same waiting-to-close label. An unknown state shows
		// an empty label.
		String stateStr = "";
		if (mOrder.getState().equals("WaitingConfirm")) {
			stateStr = "等待确认";
		} else if (mOrder.getState().equals("WaitingPerambulate")) {
			stateStr = "等待查勘";
		} else if (mOrder.getState().equals("Perambulating")) {
			stateStr = "查勘中";
		} else if (mOrder.getState().equals("Complete")) {
			stateStr = "完成";
		} else if (mOrder.getState().equals("Failured")) {
			stateStr = "失败";
		} else if (mOrder.getState().equals("Cancelled")) {
			stateStr = "取消";
		} else if (mOrder.getState().equals("WaitingComplete")) {
			stateStr = "等待完成";
		} else if (mOrder.getState().equals("Perambulated")
				|| mOrder.getState().equals("Payable")) {
			stateStr = "等待结单";
		}
		ec_tv_state.setText(stateStr);
	}

	@Override
	public void onClick(View v) {
		// The service buttons and item rows call selectService and orderItemClick, which read
		// mOrder and therefore need a loaded order.
		switch (v.getId()) {
		case R.id.ik_btn_back: // 返回按钮
			finish();
			break;
		case R.id.ik_btn_refresh: // 刷新按钮
			getOrderDetail(order_id);
			break;
		case R.id.ec_ib_add: // 添加按钮
			// Opens the camera-or-album dialog. This activity is the dialog's callback through
			// onCameraClick and onAlbumClick.
			if (order_id != 0) {
				DialogUtil.showAvatarOperateDlg(MyOrderActivity2.this, this);
			}
			break;
		case R.id.ec_btn_service_rental: // 包车
			selectService("CAR_RENTAL");
			break;
		case R.id.ec_btn_service_driving: // 代驾
			selectService("DRIVING");
			break;
		case R.id.ec_ll_service_rental_item: // 包车订单项
			orderItemClick("CAR_RENTAL", mOrder);
			break;
		case R.id.ec_ll_service_driving_item: // 代驾订单项
			orderItemClick("DRIVING", mOrder);
			break;
		case R.id.ec_ll_rescue: // 维修点
			// Only repair status R, M or F opens another screen. R goes to RepairOrderActivity, M
			// and F go to ServiceDetailActivity with rateType R, and any other status ignores the
			// tap.
			if (repairOrder != null) {
				Bundle bundle = new Bundle();
				if (repairOrder.status.equals("R")) {
					bundle.putLong("repair_id", repairOrder.id);
					IntentUtil.redirect(MyOrderActivity2.this,
							RepairOrderActivity.class, false, bundle);

				} else if (repairOrder.status.equals("M")
						|| repairOrder.status.equals("F")) {
					bundle.putLong("repair_id", repairOrder.id);
					bundle.putSerializable("order", mOrder);
					bundle.putString("rateType", "R");
					IntentUtil.redirect(MyOrderActivity2.this,
							ServiceDetailActivity.class, false, bundle);

				}

			}
			break;
		case R.id.ec_btn_pay: // 支付按钮
			// order_id is passed to PayTask as its depositId.
			payTask(order_id);
			break;

		case R.id.ec_btn_complete: // 完成按钮
			completeOrder();
			break;
		}
	}

	// 订单Item的点击事件
	private void orderItemClick(String item, Order mOrder) {
		// mOrder must already be loaded; a null item list counts as no item. If two items share
		// a code, the last one wins.
		OrderItem orderItem = null;
		if (mOrder.orderItems != null) {
			for (OrderItem mItem : mOrder.orderItems) {
				if (mItem.item_code.equals(item)) {
					orderItem = mItem;
				}
			}
		}

		if (orderItem != null) {
			if (orderItem.status.equals("O")
					|| orderItem.status.equals("W")
					|| orderItem.status.equals("A")) { // 已派单，确认中,已约车
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderItem", orderItem);
				bundle.putString("itemCode", item);
				bundle.putSerializable("order", mOrder);
				IntentUtil.redirect(MyOrderActivity2.this,
						OrderServiceActivity.class, false, bundle);

			} else if (orderItem.status.equals("I")) { // 服务中
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderItem", orderItem);
				bundle.putString("itemCode", item);
				bundle.putSerializable("order", mOrder);
				IntentUtil.redirect(MyOrderActivity2.this,
						ServiceActivity.class, false, bundle);

			} else if (orderItem.status.equals("P")) { // 待结单
				Bundle bundle = new Bundle();
				bundle.putString("orderItemCode", item);
				bundle.putLong("orderId", mOrder.getId());
				bundle.putSerializable("order", mOrder);
				IntentUtil.redirect(MyOrderActivity2.this,
						CostDetailsActivity.class, false, bundle);

			} else if (orderItem.status.equals("C")
					|| orderItem.status.equals("F")) { // 待评价，完成结单
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderItem", orderItem);
				bundle.putSerializable("order", mOrder);
				bundle.putString("rateType", "S");
				IntentUtil.redirect(MyOrderActivity2.this,
						ServiceDetailActivity.class, false, bundle);
			}
		} else { // 如果item的状态为空
			// No item with this code exists yet, so OrderServiceActivity is opened with a null
			// orderItem together with the item code and the order.
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderItem", orderItem);
			bundle.putString("itemCode", item);
			bundle.putSerializable("order", mOrder);
			IntentUtil.redirect(MyOrderActivity2.this,
					OrderServiceActivity.class, false, bundle);
		}
	}

	// 选择服务
	private void selectService(String selectType) {
		// mOrder must already be loaded; a null item list counts as no item.
		OrderItem orderItem = null;
		if (mOrder.orderItems != null) {
			for (OrderItem mItem : mOrder.orderItems) {
				if (mItem.item_code.equals(selectType)) {
					orderItem = mItem;
				}
			}
		}

		// There are three cases. An unselected button is selected and its row is shown with the
		// destination prompt. A selected button that has an item cancels it on the server, and the
		// reload redraws the screen. A selected button without an item is simply unselected and
		// its row hidden.
		if ("CAR_RENTAL".equals(selectType)) {
			if (!rentalService.getSelectedStatus()) { // 未选中
				rentalService.setSelected(true);
				rentalServiceItem.setVisibility(View.VISIBLE);

				rentalServiceAddress.setVisibility(View.VISIBLE);
				rentalServiceAddress.setText("请选择目的地");

			} else { // 已选中
				if (orderItem != null) { // 取消订单
					cancelOrder(orderItem.id);

				} else {
					rentalService.setSelected(false);

					rentalServiceAddress.setVisibility(View.VISIBLE);
					rentalServiceItem.setVisibility(View.GONE);
				}
			}
		} else if ("DRIVING".equals(selectType)) {
			// Handles the same three cases as the rental branch, tested in the opposite order.
			if (drivingService.getSelectedStatus()) {// 已选中
				if (orderItem != null) {
					cancelOrder(orderItem.id);
				} else {
					drivingService.setSelected(false);
					drivingServiceItem.setVisibility(View.GONE);
				}

			} else { // 未选中
				drivingService.setSelected(true);
				drivingServiceItem.setVisibility(View.VISIBLE);

				drivingServiceAddress.setVisibility(View.VISIBLE);
				drivingServiceAddress.setText("请选择目的地");

			}
		}
	}

	// 退订或取消
	private void cancelOrder(long itemId) {
		// Only a zero result code shows the toast and reloads the order. Any other result just
		// hides the progress dialog and leaves the screen as it was.
		CancelOrderServiceAsyncTask asyncTask = new CancelOrderServiceAsyncTask(
				context, itemId);
		asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();

				HttpResult mResult = ParseUtil.parseResult(result);
				if (mResult.getCode() == 0) { // 成功
					Toast.makeText(MyOrderActivity2.this, " 退订服务成功！",
							Toast.LENGTH_LONG).show();
					getOrderDetail(order_id);

				}
			}
		});
		asyncTask.execute();
	}

	/******************************************** 从相机中获得照片操作 start ******************************************/
	@Override
	public void onCameraClick(Dialog dialog) {
		// The returned path is kept so that onActivityResult can find the file the camera wrote.
		mPicPath = PicUploadUtil.startGetPicFromPai(MyOrderActivity2.this);
		dialog.dismiss();
	}

	@Override
	public void onAlbumClick(Dialog dialog) {
		// The album reply carries the chosen image, and onActivityResult reads its path from the
		// result intent.
		PicUploadUtil.startGetPicFromPhotoAlbum(MyOrderActivity2.this);
		dialog.dismiss();
	}

	/**
	 * 动态添加图片控件
	 */
	private void addPic(OrderImage image) {
		// Images with id 0 or an empty URL are skipped. removeImg ignores id 0, so such an entry
		// could not be deleted anyway.
		if (image == null || image.getId() == 0
				|| TextUtils.isEmpty(image.getUrl())) {
			return;
		}

		OrderImageView mImage = new OrderImageView(context);

		// Each thumbnail is 60 dp square with a 10 dp gap on the right, the same size as the
		// upload placeholder.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenUtil.dip2px(context, 60), ScreenUtil.dip2px(context, 60));
		layoutParams.setMargins(0, 0, ScreenUtil.dip2px(context, 10), 0);
		mImage.setLayoutParams(layoutParams);

		// View.setTag(int, Object) needs resource ids as keys, which is why string resource ids
		// are used here.
		mImage.setTag(R.string.order_image_id, Long.valueOf(image.getId()));
		mImage.setTag(R.string.order_image_url, image.getUrl());

		mImage.setContent(image.getUrl(), mOnOrderImageClick);

		ec_ll_container.addView(mImage);
	}

	/********************************************
	 * 从相机中获得照片操作 end
	 ******************************************/

	/******************************************** 获取订单详情操作 start ******************************************/
	private void getOrderDetail(long order_id) {
		// Called from onResume and the refresh button, and after each successful cancel, complete,
		// upload or delete. The order id is passed as a boxed Long after TAG.
		newGetOrderDetailAsyncTask().execute(TAG, Long.valueOf(order_id));
	}

	private GetOrderDetailAsyncTask newGetOrderDetailAsyncTask() {
		GetOrderDetailAsyncTask asyncTask = new GetOrderDetailAsyncTask(this);
		asyncTask
				.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
					@Override
					public void onPreExecute() {
						showProgressDialog(context, "");
					}

					@Override
					public void onPostExecute(String result) {
						hideProgressDialog();

						HttpResult mResult = ParseUtil.parseResult(result);
						// On code 0 the content is parsed into OrderDetail, and setData runs
						// before setImage. Empty content leaves the screen untouched. A non-zero
						// code shows the server's message, if it sent one.
						if (mResult.getCode() == 0) { // 成功
							if (!TextUtils.isEmpty(mResult.getContent())) {
								Gson gson = new Gson();
								OrderDetail mOrderDetail = gson.fromJson(
										mResult.getContent(), OrderDetail.class);
								if (mOrderDetail != null) {
									// mOrder is replaced even when getOrder returns null; setData
									// then does nothing and the old views remain.
									mOrder = mOrderDetail.getOrder();

									setData(mOrder);

									List<OrderImage> mImages = mOrderDetail
											.getImages();

									setImage(mImages);
								}
							}
						} else {
							String msg = mResult.getError_message();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.show(context, msg);
							}
						}
					}

				});
		return asyncTask;
	}

	/****************************************** 获取订单详情操作 end ******************************************/

	// 完成按钮的操作 start
	private void completeOrder() {
		if (order_id != 0) {
			newCompleteOrderAsyncTask().execute(TAG, Long.valueOf(order_id));
		}
	}

	private CompleteOrderAsyncTask newCompleteOrderAsyncTask() {
		CompleteOrderAsyncTask asyncTask = new CompleteOrderAsyncTask(this);
		asyncTask
				.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
					@Override
					public void onPreExecute() {
						showProgressDialog(context, "");
					}

					@Override
					public void onPostExecute(String result) {
						hideProgressDialog();

						HttpResult mResult = ParseUtil.parseResult(result);
						// On success the order is reloaded so the complete button and state label
						// follow the server; the toast appears right away.
						if (mResult.getCode() == 0) { // 成功
							getOrderDetail(order_id);
							ToastUtil.show(context, "操作成功");
						} else {
							String msg = mResult.getError_message();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.show(context, msg);
							}
						}
					}

				});
		return asyncTask;
	}

	/********************************************
	 * 完成按钮的操作 end
	 ******************************************/

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and on return from every screen opened here, so changes made there
		// show without a manual refresh. It is skipped while an upload is in progress.
		if (order_id != 0 && isNeedRefresh) {
			getOrderDetail(order_id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera and album paths take the same steps. The file's last-modified time becomes
		// the watermark text, or an empty string if the file is missing. The image is then scaled,
		// compressed with imageCompress(…, 500), watermarked and posted on a new thread. A
		// placeholder view is added only when all of this succeeds.
		if (RESULT_OK == resultCode) {
			String date = "";
			if (EtrafficConfig.REQUESTCODE_PAI == requestCode) { // 拍照

				// Fields are lost if the activity is recreated while the camera is open, and in
				// that case the most recent device picture is used instead.
				if (mPicPath == null) {
					mPicPath = PicUploadUtil.getMostRecentPicturePath(this);
				}
				if (!TextUtils.isEmpty(mPicPath)) {
					// 上传的操作
					// 将路径转换成bitmap
					try {

						File tempFile = new File(mPicPath);
						if (tempFile.exists()) {
							date = TimeUtil.secondToDate(tempFile
									.lastModified());
						}

						Bitmap bitmap = PicUploadUtil.getScaledBitmap(mPicPath);
						Bitmap resultBitmap = PicUploadUtil.imageCompress(
								bitmap, 500);
						// Each intermediate bitmap is recycled once the next one exists. Only
						// textBitmap survives, and it goes to the upload thread.
						bitmap.recycle();
						// 在bitmap上加文字水印
						Bitmap textBitmap = PicUploadUtil.addWordOnBitmap(
								context, resultBitmap, date, 0);
						resultBitmap.recycle();

						// 上传bitmap
						Thread postThread = new Thread(new UploadPicture(
								textBitmap, String.valueOf(order_id),
								Urls.getOrderUploadImgUrl()));
						postThread.start();

					} catch (IOException e) {
						e.printStackTrace();
						ToastUtil.show(context, R.string.get_pic_failed);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(context, R.string.get_pic_failed);
						return;
					}

					// The placeholder shows the local file until postHandler reports the upload
					// result. Deleting it only removes the view; the upload thread keeps running.
					mTempOrderImgView = new OrderImageView(context);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ScreenUtil.dip2px(context, 60),
							ScreenUtil.dip2px(context, 60));
					layoutParams.setMargins(0, 0,
							ScreenUtil.dip2px(context, 10), 0);
					mTempOrderImgView.setLayoutParams(layoutParams);

					OrderImageView.OnOrderImageTempClick mOnOrderImageTempClick = new OrderImageView.OnOrderImageTempClick() {

						@Override
						public void onImageClick(String picUrl) {
							Bundle bundle = new Bundle();
							bundle.putString("picUrl", picUrl);
							IntentUtil.redirect(context,
									ImageViewActivity.class, false, bundle);
						}

						@Override
						public void onDeleteClick() {
							ec_ll_container
									.removeViewInLayout(mTempOrderImgView);
						}
					};

					// The placeholder is given the local file path, not a server URL.
					mTempOrderImgView.setContent(mPicPath,
							mOnOrderImageTempClick);

					ec_ll_container.addView(mTempOrderImgView);

				}

			} else if (EtrafficConfig.REQUESTCODE_PHOTOS_ALBUM == requestCode) { // 相册


				// An empty path from the album result skips the upload and the placeholder without
				// showing a message.
				mPicPath = PicUploadUtil.getPhotoAlbumPath(data, this);

				if (!TextUtils.isEmpty(mPicPath)) {
					try {
						LogUtil.i(TAG, mPicPath);

						File tempFile = new File(mPicPath);
						if (tempFile.exists()) {
							date = TimeUtil.secondToDate(tempFile
									.lastModified());
						}

						// 上传的操作,将路径转换成bitmap
						Bitmap bitmap = PicUploadUtil.getScaledBitmap(mPicPath);
						Bitmap reBitmap = PicUploadUtil.imageCompress(bitmap,
								500);
						// 在bitmap上加文字水印
						Bitmap textBitmap = PicUploadUtil.addWordOnBitmap(
								context, reBitmap, date, 1);
						// This branch recycles the source bitmap after watermarking, the camera
						// branch before it; either way only textBitmap is kept.
						bitmap.recycle();
						reBitmap.recycle();

						// 上传bitmap
						Thread postThread = new Thread(new UploadPicture(
								textBitmap, String.valueOf(order_id),
								Urls.getOrderUploadImgUrl()));
						postThread.start();
					} catch (IOException e) {
						e.printStackTrace();
						ToastUtil.show(context, R.string.get_pic_failed);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(context, R.string.get_pic_failed);
						return;
					}

					mTempOrderImgView = new OrderImageView(context);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ScreenUtil.dip2px(context, 60),
							ScreenUtil.dip2px(context, 60));
					layoutParams.setMargins(0, 0,
							ScreenUtil.dip2px(context, 10), 0);
					mTempOrderImgView.setLayoutParams(layoutParams);

					OrderImageView.OnOrderImageTempClick mOnOrderImageTempClick = new OrderImageView.OnOrderImageTempClick() {

						@Override
						public void onImageClick(String picUrl) {
							Bundle bundle = new Bundle();
							bundle.putString("picUrl", picUrl);
							IntentUtil.redirect(context,
									ImageViewActivity.class, false, bundle);
						}

						@Override
						public void onDeleteClick() {
							ec_ll_container
									.removeViewInLayout(mTempOrderImgView);
						}
					};

					mTempOrderImgView.setContent(mPicPath,
							mOnOrderImageTempClick);

					ec_ll_container.addView(mTempOrderImgView);

				}

			}

		} else if (EtrafficConfig.REQUESTCODE_PAI == requestCode
				|| EtrafficConfig.REQUESTCODE_PHOTOS_ALBUM == requestCode) {
			ToastUtil.show(context, R.string.get_pic_failed);
		}

	}

	// 上传订单图片到服务器
	private int uploadPic(Bitmap bitmap, String uploadUrl, String orderId) {

		// Returns 1 only when the HTTP call succeeds and the JSON body has code 0. HTTP errors, IO
		// errors and JSON errors all return 0. It runs on the worker thread and also writes the
		// shared responsecode field there.
		int responseCode = 0;
		try {

			String token = SpUtil.getInstance(context).getUserToken(); // 获得到token

			byte[] pic = PicUploadUtil.bitmapToByte(bitmap);

			RequestBody fileBody = RequestBody.create(
					com.squareup.okhttp.MediaType.parse("image/png"), pic); // bitmap转字节

			// 这里使用的MultipartBuilder集合构建添加参数，而不是使用FormEncodingBuilder。
			// MultipartBuilder可以添加参数键值对的同时，上传大数据的流
			RequestBody requestBody = new MultipartBuilder()
					.type(MultipartBuilder.FORM)
					.addPart(
							Headers.of("Content-Disposition",
									"form-data; name=\"order_id\""),
							RequestBody.create(null, orderId)) // order
																// id
					.addPart(
							Headers.of("Content-Disposition",
									"form-data; name=\"user.authToken\""),
							RequestBody.create(null, token)) // userauthtoken
					.addPart(
							Headers.of("Content-Disposition",
									"form-data; name=\"image\";filename=\"wjd.jpg\""),
							fileBody).build();
			// The form carries order_id, user.authToken and the image file part, and it is posted
			// to the URL from Urls.getOrderUploadImgUrl.
			Request request = new Request.Builder().url(uploadUrl)
					.post(requestBody).build();
			// A new client is built for each upload. execute blocks until the reply arrives, which
			// is why this method runs off the main thread.
			OkHttpClient ok = new OkHttpClient();
			Response response = ok.newCall(request).execute();
			if (response.isSuccessful()) {
				String result = response.body().string();
				// getInt throws JSONException when code is missing or not a number, and that path
				// returns 0.
				int c = new JSONObject(result).getInt("code");

				if (c == 0) {
					responsecode = 1;
				} else {
					responsecode = 0;
				}

				responseCode = responsecode;
			} else {
				// Closing the body releases the connection. The success branch releases it by
				// reading the body fully with string().
				response.body().close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseCode;
	}

	/**
	 * Runs uploadPic on its own thread and posts the result to postHandler. The bitmap is the
	 * watermarked copy made in onActivityResult.
	 */
	class UploadPicture implements Runnable {
		private String url;
		private String orderId;
		private Bitmap bitmap;

		public UploadPicture(Bitmap bitmap, String orderId, String url) {
			this.url = url;
			this.orderId = orderId;
			this.bitmap = bitmap;
			// Cleared here on the main thread, before onResume can run, and for the whole upload so
			// that onResume does not reload the order and wipe the placeholder, since setImage
			// removes every child of ec_ll_container. postHandler sets it back to true on either
			// result.
			isNeedRefresh = false;
		}

		@Override
		public void run() {
			// 处理文件上传的函数
			int resultformServer = uploadPic(bitmap, url, orderId);
			System.out
					.println("在run()方法中打印服务器端返回的数据" + resultformServer);
			Message msg = postHandler.obtainMessage();
			// The what value is only ever 0 or 1, matching the two cases in postHandler.
			msg.what = resultformServer;

			postHandler.sendMessage(msg); // 发送上传结果

		}
	}

	// 删除图片
	private void removeImg(final long imgId) {
		// An id of 0 does nothing. Otherwise a confirmation dialog appears, and its left button
		// starts the delete task. The listener expects DialogUtil to store the Dialog in the
		// clicked view's tag.
		if (imgId != 0) {
			View.OnClickListener mOnLeftListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Dialog mDialog = (Dialog) view.getTag();
					mDialog.dismiss();

					newRemoveImgAsyncTask().execute(TAG, Long.valueOf(imgId));

				}
			};

			DialogUtil.showBasicDialog(this, mOnLeftListener, null, "删除该照片？",
					null, null, null, false);
		}

	}

	// 删除图片
	private RemoveImgAsyncTask newRemoveImgAsyncTask() {
		RemoveImgAsyncTask asyncTask = new RemoveImgAsyncTask(this);
		asyncTask
				.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
					@Override
					public void onPreExecute() {
						showProgressDialog(context, "");
					}

					@Override
					public void onPostExecute(String result) {
						hideProgressDialog();

						// The result is parsed straight as JSON rather than through ParseUtil. A
						// non-zero code shows nothing, and an empty result shows a network-error
						// toast.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code == 0) {
									ToastUtil.show(context, "删除成功");
									// 重新获取订单详情
									if (order_id != 0) {
										getOrderDetail(order_id);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.show(context, "网络错误，请重试");
						}
					}

				});
		return asyncTask;
	}

	// 完成订单支付
	private void payTask(long depositId) {
		PayTask task = new PayTask(MyOrderActivity2.this, depositId);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			public void onPreExecute() {

				showProgressDialog(context, "");

			}

			public void onPostExecute(String result) {

				hideProgressDialog();

				try {
					// 数据处理
					HttpResult mResult = ParseUtil.parseResult(result);
					// Any state other than Failured counts as paid. For example, state "Paid" with
					// payment_amount 155.5 opens PaySuccessActivity with isSuccess true and pay
					// 155.5. If either key is missing, a JSONException is caught and no screen
					// opens. The order is not reloaded here; onResume reloads it on return.
					if (mResult.getCode() == 0) { // 成功
						String content = mResult.getContent();

						if (!TextUtils.isEmpty(content)) {
							JSONObject json = new JSONObject(content);

							String state = json.getString("state");

							Bundle bundle = new Bundle();
							double p = json.getDouble("payment_amount");
							bundle.putDouble("pay", p);

							if (!"Failured".equals(state)) { // 支付成功

								bundle.putBoolean("isSuccess", true);
							} else { // 支付失败
								bundle.putBoolean("isSuccess", false);
							}
							IntentUtil.redirect(MyOrderActivity2.this,
									PaySuccessActivity.class, false, bundle);
						}

					} else {
						String msg = mResult.getError_message();
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(context, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		task.execute();
	}
}

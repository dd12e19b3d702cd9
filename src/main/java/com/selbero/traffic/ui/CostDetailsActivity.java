/*
 * Loads one order item's charge breakdown from the server and shows it as text. initContentView
 * binds the views and then calls initData, which reads the order id and item code from the intent
 * extras and starts a QueryServiceDetails task. When the task returns, the JSON content is parsed
 * into an OrderItem and setView writes the start and end times, base, mileage and duration
 * charges, discount and total into the views. A server error code closes the page instead.
 */
package com.selbero.traffic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.QueryServiceDetails;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.OrderItem;
import com.selbero.traffic.model.SubOrderItem;
import com.selbero.traffic.util.ParseUtil;

/**服务费用明细页面
 */
public class CostDetailsActivity extends BaseActivity {
	/**
	 * Both keys come only from the launching intent's extras; if there are no extras, the query is
	 * sent with 0 and null.
	 */
	private long orderId;
	private String orderItemCode;
	private EditText serviceStart;//开始时间
	private EditText serviceEnd;//结束时间
	private TextView startingPrice;//起步价
	private TextView mileage;//里程费
	private TextView duration;//时长费
	private TextView durationPrice;//时长费用
	private TextView mileagePrice;//里程费用
	private TextView totalPrice;//费用合计
	private TextView deductiblePrice;//优惠费用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_driving_service_detail);
	}
	@Override
	protected void initContentView() {
		setMiddleTitle("费用详细");
		
		setRightBtnVisible(false);
		serviceStart = (EditText)mRoot.findViewById(R.id.ec_et_driving_start);
		serviceEnd = (EditText)mRoot.findViewById(R.id.ec_et_driving_end);
		startingPrice = (TextView)mRoot.findViewById(R.id.pb_start_price);
		mileage = (TextView)mRoot.findViewById(R.id.ec_tv_mileage);
		duration = (TextView)mRoot.findViewById(R.id.ec_tv_duration);
		durationPrice = (TextView)mRoot.findViewById(R.id.pb_duration_price);
		mileagePrice = (TextView)mRoot.findViewById(R.id.pb_mileage_price);
		totalPrice = (TextView)mRoot.findViewById(R.id.ec_tv_total_price);
		deductiblePrice = (TextView)mRoot.findViewById(R.id.ec_deductible_price);
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			orderId = bundle.getLong("orderId");
			orderItemCode = bundle.getString("orderItemCode");
		}
		//获取服务费用明细
		queryServiceDetails();
	}
	/**
	 * A null item leaves every view at its layout default. Each sub item is matched by item_code,
	 * and the car-rental and driving codes fill the same views. Codes that match nothing are
	 * skipped, and a repeated code overwrites the earlier row.
	 */
	private void setView(OrderItem orderItem){
		if(orderItem != null){
			if(orderItem.ext_s1 != null){
				serviceStart.setText(orderItem.ext_s1);
			}
			if (orderItem.ext_s2 != null) {
				serviceEnd.setText(orderItem.ext_s2);
			}
			for (SubOrderItem subItem : orderItem.subOrderItems) {
				if(subItem.item_code.equals("CAR_RENTAL_BASE") || subItem.item_code.equals("DRIVING_BASE")){
					// Amounts are rounded to two decimals, so an amount of 12.5 is shown as
					// "12.50元".
					startingPrice.setText(String.format("%.2f", subItem.amount)+"元");
				}else if(subItem.item_code.equals("CAR_RENTAL_KM") || subItem.item_code.equals("DRIVING_KM")){
					// The quantity is given in kilometres, so 3.456 is shown as "里程费（3.46公里)".
					mileage.setText("里程费（"+String.format("%.2f", subItem.quantity)+"公里)");
					mileagePrice.setText(String.format("%.2f", subItem.amount)+"元");
				}else if(subItem.item_code.equals("CAR_RENTAL_MIN") || subItem.item_code.equals("DRIVING_MIN")){
					duration.setText("时长费（"+String.format("%.2f", subItem.quantity)+"分钟)");
					durationPrice.setText(String.format("%.2f", subItem.amount)+"元");
				}
			}
			// Only a positive discount gets a leading minus, so 3.5 is shown as "- 3.50元"; zero or
			// a negative value is shown as "0.00元".
			if(orderItem.discount_amount > 0){
				deductiblePrice.setText(String.format("- %.2f", orderItem.discount_amount)+"元");
			}else{
				deductiblePrice.setText("0.00元");
			}
			// The total is the server's payment_amount; it is not summed from the rows above.
			totalPrice.setText(String.format("%.2f", orderItem.payment_amount)+"元");
		}
	}

	/**查询服务费用详细信息
	 * @Title: queryServiceDetails
	 */
	private void queryServiceDetails() {
		// The progress dialog is opened in onPreExecute and hidden first in onPostExecute, so it
		// closes even when parsing throws.
		QueryServiceDetails task = new QueryServiceDetails(this, orderId, orderItemCode);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			
			@Override
			public void onPreExecute() {
				showProgressDialog(CostDetailsActivity.this, "");
			}
			
			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				try {
					HttpResult httpResult = ParseUtil.parseResult(result);
					// Code 0 is success. Empty content then shows a toast but keeps the page open,
					// while any other code shows the server message if there is one and closes the
					// page.
					if(httpResult.getCode() == 0){
						String content = httpResult.getContent();
						if(!TextUtils.isEmpty(content)){
							Gson gson = new Gson();
							OrderItem orderItem = gson.fromJson(content, OrderItem.class);
							//设置值
							setView(orderItem);
						}else{
							ToastUtil.show(context, "网络错误！");
						}
					}else{
						String msg = httpResult.getError_message();
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.show(context, msg);
						}
						finish();
					}
					
				} catch (Exception e) {
					// Any parse or Gson failure is only logged, and the views keep their defaults.
					e.printStackTrace();
				}
			}
		});
		task.execute();
	}
}

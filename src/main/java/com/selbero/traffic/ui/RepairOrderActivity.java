/*
 * Shows the cost breakdown of one repair order. initContentView binds the views and calls
 * initData, which reads the repair_id extra, starts GetRepairOrderTask and attaches a
 * RepairItemAdapter to each of the repair, parts and other-item lists; without extras the screen
 * closes. When the task returns, the listener parses the HttpResult, decodes its content into a
 * RepairOrderResponse with Gson and passes the order to setView. setView fills the header, the
 * group totals from getTotalAmount and the three lists. The adapters are shared between initData
 * and setView, so they must exist before setView runs.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.adapter.RepairItemAdapter;
import com.selbero.traffic.async.GetRepairOrderTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.RepairItemEntity;
import com.selbero.traffic.model.RepairOrder;
import com.selbero.traffic.model.RepairOrderResponse;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修详情
 */
public class RepairOrderActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_repair_order_detail);
	}

	private TextView carNameTv;
	private TextView carSeriesTv;
	
	/**
	 * Group totals for the top of the screen; the same three sums are written again to the total
	 * views below the lists.
	 */
	private TextView repairItemAmountTv;
	private TextView repairAccessoriesTv;
	private TextView repairOtherTv;
	private TextView insuranceClaimsTv;
	private TextView repairTotalTv;

	private TextView totalItemAmountTv;
	private TextView totalAccessoriesTv;
	private TextView totalOtherAmountTv;
	private ListView repairItemLv;
	private ListView accessoriesItemLv;
	private ListView otherItemLv;

	@Override
	protected void initContentView() {
		setMiddleTitle("费用详情");
		setRightBtnVisible(false);
		
		carNameTv = (TextView) mRoot.findViewById(R.id.repair_car_name_tv);
		carSeriesTv = (TextView) mRoot.findViewById(R.id.repair_car_series_tv);

		repairItemAmountTv = (TextView) mRoot.findViewById(R.id.repair_item_price);
		repairAccessoriesTv = (TextView) mRoot.findViewById(R.id.repair_accessories_price);
		repairOtherTv = (TextView) mRoot.findViewById(R.id.repair_other_price);
		insuranceClaimsTv = (TextView) mRoot.findViewById(R.id.insurance_claims_tv);
		repairTotalTv = (TextView) mRoot.findViewById(R.id.ec_tv_total_price);

		totalItemAmountTv = (TextView) mRoot.findViewById(R.id.repair_item_amount_tv);
		totalAccessoriesTv = (TextView) mRoot.findViewById(R.id.repair_accessories_amount_tv);
		totalOtherAmountTv = (TextView) mRoot.findViewById(R.id.repair_other_amount_tv);

		repairItemLv = (ListView) mRoot.findViewById(R.id.repair_item_lv);
		accessoriesItemLv = (ListView) mRoot.findViewById(R.id.repair_accessories_lv);
		otherItemLv = (ListView) mRoot.findViewById(R.id.repair_other_lv);

		initData();

	}
	
	/**
	 * Order id from the launching intent; getLong returns 0 when the key is absent from a non-null
	 * Bundle.
	 */
	private long repairId;
	private RepairItemAdapter repairItemAdapter;
	private RepairItemAdapter repairAccessoriesAdapter;
	private RepairItemAdapter maintainItemAdapter;
	/**
	 * These lists stay null until setView replaces them with copies of the order's item groups, so
	 * the adapters below start with a null list and get the copies through dataChange.
	 */
	private List<RepairItemEntity> repairItems;
	private List<RepairItemEntity> accessoriesItems;
	private List<RepairItemEntity> maintainItems;
	private void initData(){
		// 获取详情
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			repairId = extras.getLong("repair_id");
			// The request is started before the adapters are built; setView uses them, so they
			// must be in place by the time the listener delivers the result.
			getRepairOrder(repairId);
			repairItemAdapter = new RepairItemAdapter(this,repairItems,repairItemLv);
			repairItemLv.setAdapter(repairItemAdapter);
			
			repairAccessoriesAdapter = new RepairItemAdapter(this, accessoriesItems, accessoriesItemLv);
			accessoriesItemLv.setAdapter(repairAccessoriesAdapter);
			
			maintainItemAdapter = new RepairItemAdapter(this, maintainItems, otherItemLv);
			otherItemLv.setAdapter(maintainItemAdapter);

		}else{
			// Without extras there is no order id to load, so the screen closes.
			finish();
		}
	}
	
	/**
	 * 设置显示
	 * @param order
	 */
	private void setView(RepairOrder order){
		carNameTv.setText(TextUtil.getStringContent(order.car.plate_no));
		carSeriesTv.setText(TextUtil.getStringContent(order.car.model_name));
		
		// Each group total is the sum of its item amounts, formatted to two decimals with a 元
		// suffix.
		repairItemAmountTv.setText(getTotalAmount(order.repairItems)+"元");
		repairAccessoriesTv.setText(getTotalAmount(order.partReplacementItems)+"元");
		repairOtherTv.setText(getTotalAmount(order.maintainItems)+"元");
		
		// Double.valueOf throws on a null or non-numeric string. The catch in onPostExecute
		// shows a message for that, leaving the later fields unset.
		if(Double.valueOf(order.claims_settlement)>0){
			// A positive settlement is shown as a deduction, so "150" becomes -150元; zero or a
			// negative value shows 0.00元.
			insuranceClaimsTv.setText("-"+order.claims_settlement+"元");
		}else{
			insuranceClaimsTv.setText("0.00元");
		}
		
		// When amount is positive the payment_amount value is displayed, otherwise 0.00元.
		if(Double.valueOf(order.amount)>0){
			repairTotalTv.setText(order.payment_amount+"元");
		}else {
			repairTotalTv.setText("0.00元");
		}
		
		totalItemAmountTv.setText(getTotalAmount(order.repairItems)+"元");
		totalAccessoriesTv.setText(getTotalAmount(order.partReplacementItems)+"元");
		totalOtherAmountTv.setText(getTotalAmount(order.maintainItems)+"元");

		// Each group is copied into a new list and handed to its adapter through dataChange;
		// addAll throws on a null group, and the listener's catch then shows its parse-error
		// toast.
		repairItems = new ArrayList<RepairItemEntity>();
		repairItems.addAll(order.repairItems);
		repairItemAdapter.dataChange(repairItems);

		accessoriesItems = new ArrayList<RepairItemEntity>();
		accessoriesItems.addAll(order.partReplacementItems);
		repairAccessoriesAdapter.dataChange(accessoriesItems);
		
		maintainItems = new ArrayList<RepairItemEntity>();
		maintainItems.addAll(order.maintainItems);
		maintainItemAdapter.dataChange(maintainItems);

	}

	/**
	 * 得到维修详情
	 * @param order_id
	 */
	private void getRepairOrder(long order_id) {
		// The listener drives the progress dialog, showing it before the request and hiding it
		// when a result arrives.
		GetRepairOrderTask task = new GetRepairOrderTask(order_id,this);
		task.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}

			@Override
			public void onPostExecute(String result) {
				// Any parse or display failure ends here with a stack trace and a message. The
				// progress dialog is hidden first, so it never stays open.
				try {
					hideProgressDialog();
					HttpResult httpResult = ParseUtil.parseResult(result);
					int statusCode = httpResult.getCode();
					// Code 0 means success and the content is decoded as a RepairOrderResponse; an
					// empty body gives a network-error toast, and a non-zero code shows the
					// server's message only when one is present.
					if (statusCode == 0) {
						String responseStr = httpResult.getContent();
						if(!TextUtils.isEmpty(responseStr)){
							Gson gson = new Gson();
							RepairOrderResponse response = gson.fromJson(responseStr, RepairOrderResponse.class);
							setView(response.repairOrder);
						}else {
							ToastUtil.show(context, "网络错误！");
						}
					} else {
						String erroStr = httpResult.getError_message();
						if (!TextUtils.isEmpty(erroStr)) {
							ToastUtil.show(context, erroStr);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, "解析错误，请检查接口");
				}

			}
		});
		task.execute();
	}
	
	/**
	 * 计算总额
	 * @param repairItemsEntities
	 * @return
	 */
	private String getTotalAmount(List<RepairItemEntity> repairItemsEntities){
		String totalPrice="";
		float price = 0;
		// A null or empty list returns "0.00" without summing.
		if(repairItemsEntities == null || repairItemsEntities.size()<1){
			return "0.00";
		}else{
			// Amounts are summed into a float and then formatted to two places, so amounts 120 and
			// 35 give "155.00".
			for (int i = 0; i < repairItemsEntities.size(); i++) {
				RepairItemEntity item = repairItemsEntities.get(i);
				price = price + item.amount;
			}
			totalPrice = String.format("%.2f", price);
		}
		return totalPrice;
	}
}

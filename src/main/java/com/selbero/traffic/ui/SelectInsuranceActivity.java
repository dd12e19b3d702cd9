/*
 * Lets the user choose an insurance company and returns it to the caller. initContentView reads
 * requestCode from the intent and starts GetInsuranceListAsync with the stored user token. The
 * result listener decodes the list into insurances and builds the companies rows, one name per
 * insurance plus a trailing 其它 entry, for a SimpleAdapter. A click on a company row returns the
 * matching Insurance inside the insurance bundle, while 其它 opens a dialog offering to contact
 * customer service. The click handler relies on companies and insurances sharing indexes for every
 * row before the last.
 */
package com.selbero.traffic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetInsuranceListAsync;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.Insurance;
import com.selbero.traffic.model.InsuranceResponseEntity;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInsuranceActivity extends BaseActivity {
	private List<Insurance> insurances = new ArrayList<Insurance>();
	/**
	 * Row data for the SimpleAdapter: maps with the single key name, in the same order as
	 * insurances, followed by one 其它 entry.
	 */
	private List<Map<String,String>> companies = new ArrayList<Map<String,String>>();
	private ListView insurancesListView;
	/**
	 * Read from the launching intent, 0 when absent, and passed to setResult as the result code.
	 */
	private int requestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_insurance_company);
	}
	
	@Override
	protected void initContentView() {
		setMiddleTitle("请选择保险公司");
		setRightBtnVisible(false);
		insurancesListView = (ListView) mRoot.findViewById(R.id.ec_lv_select_insurance);
		insurancesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row is recognised by its label, not by its position.
				boolean flag = "其它".equals(companies.get(position).get("name"));
				if(flag) {
					showNoInsuranceSelectDialog();
				} else {
					Intent intent = new Intent(SelectInsuranceActivity.this,AddCarInfoActivity.class);
					Bundle bundle = new Bundle();
					// A position in companies points to the same index in insurances for every row
					// except 其它.
					bundle.putSerializable("company",insurances.get(position));
					intent.putExtra("insurance",bundle);
					setResult(requestCode,intent);
					finish();
				}
			}
		});
		requestCode = getIntent().getIntExtra("requestCode", 0);
		getInsuranceList();
	}
	
	
	private void showNoInsuranceSelectDialog() {
		View.OnClickListener contactListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EtrafficConfig.callService(SelectInsuranceActivity.this);
			}
		};
		String msg = getString(R.string.no_support_insurance);
		DialogUtil.showBasicDialog(this, contactListener, null, msg, null, getString(R.string.pc_dlg_contact_service), getString(R.string.pc_dlg_cancel), false);
	}
	
	/**
	 * 获取保险公司
	 */
	private void getInsuranceList(){
		GetInsuranceListAsync getInsuranceListAsync = new GetInsuranceListAsync();
		getInsuranceListAsync.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
			@Override
			public void onPreExecute() {
				showProgressDialog(context, "");
			}
			@Override
			public void onPostExecute(String result) {
				hideProgressDialog();
				HttpResult httpResult = ParseUtil.parseResult(result);
				int statusCode = httpResult.getCode();
				// Code 0 means success; an empty body leaves the list unset, and a non-zero code
				// shows the server's message only when one is present.
				if(statusCode == 0) {
					String responseStr = httpResult.getContent();
					if(!TextUtils.isEmpty(responseStr)){
						// 保险公司列表
						Gson gson = new Gson();
						InsuranceResponseEntity responseEntity = gson.fromJson(responseStr, InsuranceResponseEntity.class);
						insurances = responseEntity.list;
						// An empty list sets no adapter, so the screen stays blank and no 其它 row
						// appears.
						if(insurances.size() > 0) {
							for(int i = 0; i< insurances.size(); i++) {
								Map<String,String> map = new HashMap<String, String>();
								map.put("name", insurances.get(i).name_cn);
								companies.add(map);
							}
							// The 其它 row is appended after all companies, so the positions before
							// it still match insurances.
							Map<String,String> map = new HashMap<String, String>();
							map.put("name", "其它");
							companies.add(map);
							final SimpleAdapter adapter =new SimpleAdapter(SelectInsuranceActivity.this, 
									companies, R.layout.ec_select_view_sp_item, new String[]{"name"}, new int[]{R.id.select_item_tv});
							insurancesListView.setAdapter(adapter);
						}
					}
				} else {
					String erroStr = httpResult.getError_message();
					if(!TextUtils.isEmpty(erroStr)){
						ToastUtil.show(context, erroStr);
					}
				}
			}
		});
		// The stored user token is the task's only argument.
		getInsuranceListAsync.execute(SpUtil.getInstance(SelectInsuranceActivity.this).getUserToken());
	}
	
}

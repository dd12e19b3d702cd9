/*
 * Lists the cars returned for the stored user token and opens AddCarInfoActivity to add or edit
 * one. getCarList runs on every onResume, so coming back from the edit screen reloads the list.
 * The GetCarsAsyncTask reply content is parsed with Gson into a CarListEntity whose list replaces
 * the shared cars list. CarListAdapter and the item click handler both read that one list. A tap
 * on a row passes the matching Car under "carInfo", and the title bar's right text opens the same
 * screen with no bundle.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sannee.util.BaseAsyncTask;
import com.sannee.util.IntentUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.GetCarsAsyncTask;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.model.CarListEntity;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCarActivity extends BaseActivity {

    private ListView carList;

    /**
     * Backing list shared by the adapter and the click handler; it is cleared and refilled in
     * place, never reassigned, so a row position always indexes the car shown in that row.
     */
    List<Car> cars = new ArrayList<Car>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ec_my_car);
    }

    @Override
    protected void initContentView() {
        setMiddleTitle("我的汽车");
        // The right side of the title bar shows a text label instead of a button, and tapping that
        // label runs addCarListener.
        setRightBtnVisible(false);
        setRightTvVisible(true);
        setRightTitle(R.string.pc_dlg_add_car);
        setRightTvOnClickListener(addCarListener);

        carList = (ListView) mRoot.findViewById(R.id.ec_my_car_info_lv);
        // Starts with an empty list, since cars fills only when the first fetch returns.
        CarListAdapter adapter = new CarListAdapter();
        carList.setAdapter(adapter);
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //  修改车辆信息
                Bundle bundle = new Bundle();
                // position is safe to index cars because the adapter counts and draws from this
                // same list.
                bundle.putSerializable("carInfo", cars.get(position));
                IntentUtil.redirect(MyCarActivity.this, AddCarInfoActivity.class, false, bundle);
            }
        });
    }

    /**
     * Loading in onResume rather than once in initContentView shows edits made in
     * AddCarInfoActivity on return, at the cost of a request and progress dialog each time the
     * screen comes to the front.
     */
    @Override
    protected void onResume() {
        // 获取车辆列表
        getCarList();
        super.onResume();
    }

    /*回调方法*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    View.OnClickListener addCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转到添加车辆信息页面
            IntentUtil.redirect(MyCarActivity.this, AddCarInfoActivity.class, false, null);
        }
    };


    /*方法*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 取得车辆信息
    private void getCarList() {
        GetCarsAsyncTask asyncTask = new GetCarsAsyncTask();
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                // The dialog is shown before the request starts and dismissed first thing in
                // onPostExecute, so it closes on every reply.
                ProgressDialogUtils.getInstance().show(MyCarActivity.this, "");
            }

            @Override
            public void onPostExecute(String result) {
                ProgressDialogUtils.getInstance().dismiss();
                HttpResult httpResult = ParseUtil.parseResult(result);
                if (httpResult.getCode() == 0) {
                    // Code 0 with empty content leaves the current list and adapter untouched.
                    if (!TextUtils.isEmpty(httpResult.getContent())) {
                        try {
                            Gson gson = new Gson();
                            CarListEntity carListEntity = gson.fromJson(httpResult.getContent(), CarListEntity.class);
                            // The list is replaced whenever the reply holds one, so an empty list
                            // clears the shown cars. Any parse exception is printed and the list
                            // stays unchanged.
                            if (carListEntity != null && carListEntity.list != null) {
                                cars.clear();
                                cars.addAll(carListEntity.list);
                                // A fresh adapter is set instead of notifying the old one; both
                                // read the same cars list, and setting it makes the ListView
                                // redraw from the new contents.
                                CarListAdapter adapter = new CarListAdapter();
                                carList.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String msg = httpResult.getError_message();
                    if (!TextUtils.isEmpty(msg)) {
                        // On an error code with an empty message nothing is shown and the previous
                        // list stays.
                        ToastUtil.show(context, msg);
                    }
                }
            }
        });
        // The user token from SpUtil is the only argument the task receives.
        asyncTask.execute(SpUtil.getInstance(this).getUserToken());
    }

    /**
     * 车辆列表Adapter
     */
    class CarListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; no id from Car is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // The first time a row is built, its three TextViews are found once and kept in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyCarActivity.this).inflate(R.layout.my_car_list_item, null);
                holder = new ViewHolder();
                holder.carNumber = (TextView) convertView.findViewById(R.id.ec_tv_car_number);
                holder.carName = (TextView) convertView.findViewById(R.id.ec_tv_car_name);
                holder.carBrandName = (TextView) convertView.findViewById(R.id.ec_tv_car_brand_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Guards against an empty list; when getCount is 0 the ListView does not request rows
            // at all.
            if (cars != null && cars.size() > 0) {
                Car car = cars.get(position);
                // The plate number is set as stored, while the brand and model names go through
                // TextUtil.getStringContent first.
                holder.carNumber.setText(car.plate_no);
                holder.carBrandName.setText(TextUtil.getStringContent(car.sub_brand_name));
                holder.carName.setText(TextUtil.getStringContent(car.model_name));
            }
            return convertView;
        }

        /**
         * Caches one row's text views so recycled rows can be refilled without looking them up
         * again.
         */
        class ViewHolder {
            TextView carNumber;
            TextView carName;
            TextView carBrandName;
        }
    }

}

/*
 * Sends a car's plate, model and two insurance policies to the server. The isAdd flag, fixed at
 * construction, chooses between the add and update endpoints and the matching parameter map.
 * doInBackground posts that map with HttpUtils.post, logs the reply and returns the raw response
 * string. Both maps carry the user token read from SpUtil. The TreeMap keeps its keys in sorted
 * order.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 添加或更新车辆
 * 
 * 
 */

public class AddCarAsyncTask extends BaseAsyncTask {

	private String TAG = GetCarsAsyncTask.class.getSimpleName();
	private Car car;
	private Context context;
	private boolean isAdd;

	public AddCarAsyncTask(Context context, Car car, boolean isAdd) {
		this.car = car;
		this.context = context;
		this.isAdd = isAdd;
	}

	@Override
	protected String doInBackground(Object... params) {
		String url;
		String result;
		TreeMap<String, String> map;
		// The URL and the map must be chosen together: the update endpoint gets the map that
		// carries record ids.
		if (isAdd) {
			url = Urls.addCars();
			map = getMap(car);
		} else {
			url = Urls.updateCars();
			map = getUpdateMap(car);
		}
		result = HttpUtils.post(url, map);
		LogUtil.i(TAG, TAG + " : " + result);
		return result;
	}

	/**
	 * Builds the parameters for adding a car: the token, plate, model and both policy numbers and
	 * insurer ids, but no car.id or insurance record ids.
	 */
	private TreeMap<String, String> getMap(Car car) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		map.put("car.plate_no", car.plate_no);
		map.put("car.model_id", String.valueOf(car.model_id));
		map.put("car.mandatoryVehicleInsurance.policy_no",
				car.mandatory_policy_no);
		map.put("car.mandatoryVehicleInsurance.insurer_id",
				String.valueOf(car.mandatory_insurer_id));
		map.put("car.commercialInsurance.policy_no", car.commercial_policy_no);
		map.put("car.commercialInsurance.insurer_id",
				String.valueOf(car.commercial_insurer_id));

		return map;
	}

	/**
	 * Builds the same keys as getMap, plus car.id and the ids of the commercial and mandatory
	 * insurance records.
	 */
	private TreeMap<String, String> getUpdateMap(Car car) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		map.put("car.plate_no", car.plate_no);
		map.put("car.model_id", String.valueOf(car.model_id));
		map.put("car.id", String.valueOf(car.id));
		map.put("car.commercialInsurance.id", String.valueOf(car.commercial_id));
		map.put("car.mandatoryVehicleInsurance.id",
				String.valueOf(car.mandatory_id));
		map.put("car.mandatoryVehicleInsurance.policy_no",
				car.mandatory_policy_no);
		map.put("car.mandatoryVehicleInsurance.insurer_id",
				String.valueOf(car.mandatory_insurer_id));
		map.put("car.commercialInsurance.policy_no", car.commercial_policy_no);
		map.put("car.commercialInsurance.insurer_id",
				String.valueOf(car.commercial_insurer_id));

		return map;
	}

}

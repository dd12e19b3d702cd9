/*
 * Serializable record of one vehicle: brand, model, series, plate, VIN, engine number, release
 * year and owner contact. Two CarInsuranceInfo objects cover the mandatory and commercial
 * policies. The id, brand and model ids are int.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class CarModel implements Serializable {

	public int id;

	public String name_cn;

	public String car_color;
	public int brand_id;
	public String brand_name;
	public int model_id;
	public String model_name;
	public String series;
	public String displacement;
	public String plate_no;
	public String car_vin;
	public String car_engine_no;
	public int year_of_release;
	public CarInsuranceInfo mandatoryVehicleInsurance;
	public CarInsuranceInfo commercialInsurance;
	public String car_owner;
	public String car_owner_phone;
}

package com.selbero.traffic.model;

/**
 {
		"startingPrice": 100,
		"startingPriceStatus": "Y",
		"mileage": 8,
		"mileagePrice": 2,
		"mileageStatus": "Y",
		"duration": 15,
		"durationPrice": 1,
		"durationStatus": "Y"
 * 
 */
public class ServiceCost {
	/**
	 * Prices and amounts are Strings, though the sample sends numbers such as 100. The sample's
	 * status flags have no fields here.
	 */
	public String startingPrice;
	public String mileagePrice;
	public String mileage;
	public String durationPrice;
	public String duration;
}

package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Repair order with its car, its company and three item lists that share one item type.
 */
public class RepairOrder implements Serializable{


	public long id;
	public long order_id;
	/**
	 * This is a String, and the sample sends "100".
	 */
	public String mileage;

	public String status;

	
	public String sa_id;
	public long car_id;
	public long company_id;
	public String end_date;

	/**
	 * Dates are Strings, though the samples send numbers such as 1424250178000 or null.
	 */
	public String start_date;
	public String delivery_time;
	public String accept_time;
	public String remark;
	public String claims_settlement;
	/**
	 * payment_amount and amount are Strings that the sample sends as 1.1 or null, so check for
	 * null before parsing.
	 */
	public String payment_amount;
	public String company_name;

	public String amount;
	/**
	 * The sample sends empty objects for car and company, so their fields can all be left at
	 * defaults.
	 */
	public CarModel car;
	public RepairFactoryEntity company;
	/**
	 * The sample sends empty arrays for repairItems and partReplacementItems.
	 */
	public List<RepairItemEntity> maintainItems;

	public List<RepairItemEntity> repairItems;
	public List<RepairItemEntity> partReplacementItems;
	/**
	repairOrderResp
	{
	repairOrder:
	{
	order_id:2,
	mileage:"100",
	start_date:1424250178000,
	end_date:1424250120000,
	status:"AC",
	claims_settlement:"Y",
	accept_time:1424250178000,
	delivery_time:1424250178000,
	remark:"remark",
	sa_id:"111",
	payment_amount:1.1,
	car_id:1,
	company_id:1,
	id:1,
	maintainItems:
	[
	{
	repair_order_id:1,
	item_id:1,
	order_:0,
	category_id:1,
	pro:2,
	insured_flag:"Y",
	claims_settlement:"Y",
	amount:1.1,
	quantity:10.1,
	record_status:null,
	id:1,
	repair_order:{
	order_id:2,
	mileage:"100",
	start_date:1424250178000,
	end_date:1424250120000,
	status:"AC",
	claims_settlement:"Y",
	accept_time:1424250178000,
	delivery_time:1424250178000,
	remark:"remark",
	sa_id:"111",
	payment_amount:1.1,
	car_id:1,
	company_id:1,
	id:1},
	item_name:null
	}
	],
	partReplacementItems:[],
	repairItems:[],
	company:{},
	car:{}
	}
	}
	**/
	/**

	"id":1,
	"record_status":"Y",
	"order_id":104,
	"mileage":"306",
	"start_date":null,
	"end_date":null,
	"status":"CR",
	"claims_settlement":"Y",
	"accept_time":null,
	"delivery_time":null,
	"remark":null,
	"sa_id":null,
	"payment_amount":null,
	"car_id":77,
	"supported_by":17,
	"company_id":3,
	"creation_date":1432026585000,
	"created_by":"touchend"
	*/
}

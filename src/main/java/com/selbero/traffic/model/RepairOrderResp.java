package com.selbero.traffic.model;

/**
 * Wraps a single repairOrder. In the sample each maintain item also embeds its parent order as
 * repair_order, which RepairItemEntity has no field for.
 */
public class RepairOrderResp {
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
	
	public RepairOrder repairOrder;
}

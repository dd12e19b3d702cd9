/*
 * Serializable line of a repair order; RepairOrder keeps three lists of these, for maintenance,
 * repair and part replacement. The amount is a float, while the quantity is a double.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class RepairItemEntity implements Serializable
{
	public long id; 
	public long item_id;
	public long repair_order_id;
	public long order_id;
	public String item_type;
	public long order_;
	public String category_id;
	public String pro_item_id;
	public String insured_flag;
	public String claims_settlement;
	public float amount;
	public double quantity;
	public String record_status;
  	public String item_name;
  	public String supplier_id;
  	public long evel_;
}

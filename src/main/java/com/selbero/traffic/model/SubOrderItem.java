/*
 * Serializable child line of an OrderItem, linked by order_id and pro_item_id. Amounts and
 * quantity are double, the discount is float, and the unit prices are Strings.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class SubOrderItem implements Serializable{

	public long order_id;
	public long pro_item_id;
	public String item_code;
	public long item_id;
	public String item_name;
	public String unit;
	public double quantity;
	public double claims_settlement;
	public float discount_amount;
	public double amount;
	public double payment_amount;

	public String start_on;
	public String end_on;

	public String unit_price;
	public String unit_price_el;
	public long id;
}

/*
 * Serializable line of an order: item identity, quantity and unit, prices and amounts, start and
 * end text, status, spare fields, and SubOrderItem children. The money fields here are float,
 * while SubOrderItem holds most of its amounts as double.
 */
package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

public class OrderItem implements Serializable {

	public String item_code;
	public long item_id;
	public String item_name;
	public String unit;
	public int quantity;
	public float discount_amount;
	public float amount;
	public float payment_amount;

	public String start_on;
	public String end_on;

	public String status;
	public float unit_price;
	public float unit_price_el;
	public String ext_s1;
	public String ext_s2;
	public double ext_n1;
	public double ext_n2;
	public double ext_n3;
	public double ext_n4;
	public long id;
	public long company_id;
	public int supplier_id;
	public List<SubOrderItem> subOrderItems;

}

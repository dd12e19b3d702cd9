package com.selbero.traffic.model;

import java.util.List;

/**
 * Content of find_all_by_user and check_user_unfinished_orders.
 */
public class OrderList {
	private List<Order> orders;

	public List<Order> getOrders() {
		return orders;
	}
}

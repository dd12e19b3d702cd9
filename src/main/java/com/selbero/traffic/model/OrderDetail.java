package com.selbero.traffic.model;

import java.util.List;

/**
 * Content of order/detail: the order and its photos.
 */
public class OrderDetail {
	private Order order;
	private List<OrderImage> images;

	public Order getOrder() {
		return order;
	}

	public List<OrderImage> getImages() {
		return images;
	}
}

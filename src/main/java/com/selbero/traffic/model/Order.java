/*
 * A serializable record of one order. Private fields with getters cover identity, state, place,
 * time, service type and the people involved, and public fields hold the type, model, amounts,
 * car, items and repair order.
 */
package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Order from the list and detail calls. create_datetime is in milliseconds. perambulator is null
 * until one is dispatched.
 */
public class Order implements Serializable {
	private long id;
	private String display_id;
	private String state;
	private String location;
	private long create_datetime;
	private double latitude;
	private double longitude;
	private String service_type;
	/**
	 * Serializing an Order also writes perambulator, user and the public object fields, so each of
	 * their classes must be Serializable. Perambulator and User are.
	 */
	private Perambulator perambulator;
	private User user;

	public String order_type;
	public String model_name;
	public double amount;
	public double payment_amount;
	public CarModel car;
	public List<OrderItem> orderItems;
	public RepairOrder repairOrder;

	public long getId() {
		return id;
	}

	public String getDisplay_id() {
		return display_id;
	}

	public String getState() {
		return state;
	}

	public String getLocation() {
		return location;
	}

	public long getCreate_datetime() {
		return create_datetime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getService_type() {
		return service_type;
	}

	public Perambulator getPerambulator() {
		return perambulator;
	}

	public User getUser() {
		return user;
	}
}

/*
 * A serializable profile of a person who can be attached to an Order. Its id, name, phone,
 * coordinates and avatar URL are private and read through getters, while the rating count and
 * average are public fields with no accessors.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

/**
 * Surveyor, driver or car provider; the same id space as OrderItem.supplier_id.
 */
public class Perambulator implements Serializable {
	private long id;
	private String name;
	private String phone;
	private double latitude;
	private double longitude;
	private String header_image_url;
	public int user_rating_count;
	public float user_rating_avg;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getHeader_image_url() {
		return header_image_url;
	}
}

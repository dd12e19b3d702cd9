/*
 * A serializable account profile with identity, contact, gender, avatar and vehicle details. id,
 * appellation, header_image_url and insurance_number have getters only. phone, gender, name,
 * id_number, car_number and car_frame_number also have setters, so only those six can be changed
 * on an existing User.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

/**
 * The logged-in user, parsed from login content.user and kept in SpUtil. gender is "Male",
 * "Female" or "None".
 */
public class User implements Serializable {
	private long id;
	private String appellation;
	private String phone;
	private String gender;
	private String header_image_url;
	private String name;
	private String id_number;
	private String insurance_number;
	private String car_number;
	private String car_frame_number;

	public long getId() {
		return id;
	}

	public String getAppellation() {
		return appellation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Any string is stored as given; the three gender values are not checked here.
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeader_image_url() {
		return header_image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId_number() {
		return id_number;
	}

	public void setId_number(String id_number) {
		this.id_number = id_number;
	}

	public String getInsurance_number() {
		return insurance_number;
	}

	public String getCar_number() {
		return car_number;
	}

	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}

	public String getCar_frame_number() {
		return car_frame_number;
	}

	public void setCar_frame_number(String car_frame_number) {
		this.car_frame_number = car_frame_number;
	}
}

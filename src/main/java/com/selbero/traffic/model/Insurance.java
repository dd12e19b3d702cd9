/*
 * Serializable record of one insurance company: names, grading, contract, leader contact, rating
 * figures, validity dates, audit fields and location. Apart from the int id and the long
 * version_id, every field is a String, so counts, averages, dates and coordinates arrive as text
 * and must be parsed before any arithmetic.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class Insurance implements Serializable {

	public int id;

	public String name_cn;

	public String name_en;

	public String name_short;

	public String pro_company_id;

	public String abc_grade;

	public String abc_type;

	public long version_id;

	public String company_type;

	public String customer_type;

	public String invoice_type;

	public String invoice_title;

	public String company_desc;

	public String address;

	public String leader_name;

	public String leader_phone;

	public String record_status;

	public String leader_contact_id;

	public String address_contact_id;

	public String contract_no;

	public String admin_user_id;

	public String user;

	public String user_rating_sum;

	public String user_rating_count;

	public String user_rating_avg;

	public String eff_date;

	public String exp_date;

	public String ext_s1;

	public String ext_s2;

	public String ext_s3;

	public String ext_s4;

	public String created_by;

	public String created_on;

	public String updated_on;

	public String update_by;
	public String main_business_name;
	public String mainBusinesses;
	public String latestContract;
	public String leaderContact;
	public String addressContact;
	/**
	 * These coordinates are text, unlike the double latitude and longitude in RepairFactoryAddress
	 * and SearchPlaceEntity.
	 */
	public String latitude;
	public String longitude;
}

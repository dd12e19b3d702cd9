/*
 * Serializable summary of a repair company, as RepairFactoryResponse lists it and RepairOrder
 * embeds it. It holds names, grade, address, rating count and average as text, a logo url, double
 * coordinates, a description, main business ids and a contract number.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class RepairFactoryEntity implements Serializable {

	public long id;

	public String name_cn;

	/**
	 * A letter-prefixed code such as "C2", as in RepairFactoryDetails.
	 */
	public String pro_company_id;

	public String abc_grade;

	public String company_type;
	public String address;
	public String user_rating_count;
	public String user_rating_avg;
	public String logo_url;
	public double latitude;
	public double longitude;
			
	public String abc_type;
	public long main_band_id;
	public String company_desc;
	public String main_business_name;
	public String contract_no;
	public long main_sub_band_id;

}

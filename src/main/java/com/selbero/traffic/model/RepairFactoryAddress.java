/*
 * Contact and address record for a repair company, nested in RepairFactoryDetails as
 * addressContact. It holds the person, department, phone, mail and messaging accounts, and country
 * to town codes. It also holds the street and billing addresses, the post code and double
 * coordinates. The id is a long, while user_id and company_id are Strings.
 */
package com.selbero.traffic.model;

public class RepairFactoryAddress {
	/**
	 * "user_id":1,
	   "company_id":1,
	   "name_cn":"联系人",
	   "name_en":"联系人EN",
	   "contact_type":"CONTACT_LEADER",
	   "department":"总部",
	   "country_code":"中国",
	   "province_code":"上海",
	   "city_code":"上海",
	   "town_code":"黄浦区",
	   "address":"南京路10号（上海市黄浦区南京路10号）",
	   "post_code":"520012",
	   "address_bill":"南京路10号（上海市黄浦区南京路10号）",
	   "is_default_contact":1,
	   "latitude":11.21,
	   "longitude":20.1,
	 */
	
	public long id;
	public String  company_name;
	public String user_id;
	public String company_id;
	public String name_en;
	public String contact_type;
	public String department;
	public String mobile;
	public String phone;
	public String email;
	public String fax;
	public String qq_account;
	public String msn_account;
	public String im_account;
	public String country_code;
	public String province_code;
	public String city_code;
	public String town_code;
	public String address;
	public String post_code;
	public String address_bill;
	/**
	 * Held as a number rather than a boolean; the sample above shows 1.
	 */
	public long is_default_contact;
	public double latitude;
	public double longitude;
}

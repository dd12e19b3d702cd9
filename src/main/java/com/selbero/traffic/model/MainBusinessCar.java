/*
 * A brand and sub-brand that a company lists as its main business, keyed by main_band_id and
 * main_sub_band_id. RepairFactoryDetails holds a list of these.
 */
package com.selbero.traffic.model;

public class MainBusinessCar {
/**
 * 
 * {"abc_grade":"A",
"main_brand_name":"丰田",
"main_sub_brand_name":"阿尔法",
"id":32,
"company_id":1,
"main_band_id":1,
"main_sub_band_id":2,
"record_status":null}
 */
	public String main_brand_name ;
	public String  main_sub_brand_name;
	public String abc_grade;
	
	public String record_status;
	public long main_band_id;
	public long company_id;

	public long main_sub_band_id;
	public long id;
}

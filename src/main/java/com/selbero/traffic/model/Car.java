/*
 * Serializable record for one car, as CarListEntity lists it. It holds the plate, brand, model and
 * displacement. For each of the two insurance kinds, mandatory and commercial, it also holds a
 * record id, an insurer id and name, and a policy number. Every id is an int except main_brand_id,
 * which is a long.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class Car implements Serializable {
	/**
	 * :165,
		plate_code:"沪A",
		plate_no:"11111",
		main_brand_id:1,
		sub_brand_name:"被动式",
		model_id:1,
		model_name:"f1",
		displacement:"3.6L",
		mandatory_id:6,
		mandatory_insurer_id:5,
		mandatory_insurer_name:"人保财险",
		mandatory_policy_no:"M82056141",
		commercial_id:4,
		commercial_insurer_id:3,
		commercial_insurer_name:"安盛天平",
		commercial_policy_no:"C82056141"
	 */
	public int id;
	public String plate_no ;
	public long main_brand_id ;
	public String sub_brand_name;
	public int model_id ;
	public String model_name;
	public String displacement;
	public int mandatory_id ;
	public int mandatory_insurer_id ;
	public String mandatory_insurer_name;
	public String mandatory_policy_no;
	public int commercial_id;
	public int commercial_insurer_id;
	public String commercial_insurer_name;
	public String commercial_policy_no;
}

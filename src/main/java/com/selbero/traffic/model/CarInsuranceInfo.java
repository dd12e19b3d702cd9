/*
 * Serializable insurance record for one car, linked by car_id and insurer_id; the ids and operate
 * are long.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class CarInsuranceInfo implements Serializable{
	public long car_id;
	public long id;
	public long insurer_id;
	public long operate;
	
	public String policy_no;
	public String risk;
}

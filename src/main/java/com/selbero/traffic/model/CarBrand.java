/*
 * Serializable brand record with display fields and the CarSubBrand entries nested under it.
 */
package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

public class CarBrand implements Serializable {
	public int id;

	public String name_cn;

	public String abc_grade;

	public String first_char;

	public String logo_url;

	public List<CarSubBrand> sub_brands;
}

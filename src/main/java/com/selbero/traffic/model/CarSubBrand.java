/*
 * Middle level of the brand tree, holding the CarModel entries under one brand.
 */
package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

public class CarSubBrand implements Serializable {

	public int id;

	public String name_cn;

	public String abc_grade;

	public List<CarModel> models;
}

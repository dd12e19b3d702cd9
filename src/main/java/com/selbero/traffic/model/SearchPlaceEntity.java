/*
 * Serializable place result: address, city name, search text and double coordinates.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

/**
 * 搜索地址实体类
 */
public class SearchPlaceEntity implements Serializable {

	 public String address;
	 public String cityName;
	 public double latitude;
	 public double longitude;
	 public String searchName;
	
}

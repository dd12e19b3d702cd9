/*
 * Wraps a list of Car records in a single object.
 */
package com.selbero.traffic.model;

import java.util.List;

public class CarListEntity {
	public List<Car> list;
}

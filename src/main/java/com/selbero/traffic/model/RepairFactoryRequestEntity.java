/*
 * Serializable pair of a sort field name and a main brand id.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class RepairFactoryRequestEntity implements Serializable {
	public String order_by;
	public long main_brand_id;
}

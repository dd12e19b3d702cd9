/*
 * Wraps a single RepairOrder, as RepairOrderResp also does.
 */
package com.selbero.traffic.model;

public class RepairOrderResponse {
	public RepairOrder repairOrder;
}

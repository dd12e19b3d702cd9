/*
 * Two String fields, message and status, for a token check result.
 */
package com.selbero.traffic.model;

public class CheckTokenEntity {
	public String message;
	public String status;
}

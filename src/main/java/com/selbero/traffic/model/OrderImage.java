/*
 * Serializable image record holding an id, a creation timestamp as a long, and a url. Its fields
 * are package-private and read through getters and setters. The fixed serialVersionUID keeps
 * serialized instances readable for as long as the fields stay compatible.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class OrderImage implements Serializable{

	/**
	 	"id":48,
		"create_datetime":1430886517000,
	 */
	private static final long serialVersionUID = 658520669698590672L;
	long id;
	long create_datetime;
	String url;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getCreate_datetime() {
		return create_datetime;
	}
	public void setCreate_datetime(long create_datetime) {
		this.create_datetime = create_datetime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}

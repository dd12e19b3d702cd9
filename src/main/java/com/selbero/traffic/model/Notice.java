package com.selbero.traffic.model;

/**
 * A message for the user. create_datetime is in seconds.
 */
public class Notice {
	private long id;
	private String content;
	private long create_datetime;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getCreate_datetime() {
		return create_datetime;
	}
}

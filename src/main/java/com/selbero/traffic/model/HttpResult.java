package com.selbero.traffic.model;

/**
 * Response envelope filled by ParseUtil: code, error_message and content (the JSON object as text).
 */
public class HttpResult {
	private int code;
	private String error_message;
	private String content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

package com.selbero.traffic.model;

/**
 * A name with the A-Z letter it sorts under ("#" for anything else).
 */
public class CarSort {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

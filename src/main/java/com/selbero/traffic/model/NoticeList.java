/*
 * Holds a list of Notice objects and returns that same list from its only getter.
 */
package com.selbero.traffic.model;

import java.util.List;

/**
 * Content of notice/list.
 */
public class NoticeList {
	private List<Notice> notices;

	public List<Notice> getNotices() {
		return notices;
	}
}

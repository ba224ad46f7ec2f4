package com.mellerex.uas.client.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Path permission entry holding a matcher and the allowed role names. Instances sort by level in
 * ascending order.
 */
public class Permisson implements Comparable<Permisson> {
	private String path;
	private int level;
	private URLMatcher matcher;
	/**
	 * Starts as an empty list rather than null; setRoles can replace it with any list, including
	 * null.
	 */
	private List<String> roles = new ArrayList<String>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public URLMatcher getMatcher() {
		return matcher;
	}

	public void setMatcher(URLMatcher matcher) {
		this.matcher = matcher;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	@Override
	public int compareTo(Permisson o) {
		// Compares only level, so two entries with the same level but different paths compare as
		// equal when sorted.
		return Integer.compare(level, o.level);
	}
}

/*
 * Bean for an attempt counter tied to an address and a user, with a blocked flag. The counter is
 * raised one step at a time by add.
 */
package com.mellerex.uas.acu.api;

public class BlockData {
	private String ip;
	private String user;
	private int count;
	private boolean blocked;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * 记一次尝试
	 */
	public synchronized void add() {
		// The increment holds the instance lock, so concurrent add calls on one instance each
		// count once.
		count++;
	}
}

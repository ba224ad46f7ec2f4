/*
 * Implements the cache as a no-op: every getter returns null and every setter discards its
 * arguments, so each lookup is a miss.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.IUASCache;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.User;

import java.util.List;

public class EmptyUASCache implements IUASCache {

	@Override
	public List<Role> getRole(String user, String app) {
		// Null stands for a miss here, because nothing is ever stored.
		return null;
	}

	@Override
	public User getUser(String id) {
		return null;
	}

	@Override
	public List<Access> getAccess(String app) {
		return null;
	}

	public void setRole(String user, String app, List<Role> rlist) {
	}


	public void setUser(String id, User u) {

	}


	public void setAccess(String app, List<Access> a) {

	}

}

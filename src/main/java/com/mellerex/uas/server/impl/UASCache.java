/*
 * Caches role lists, users and access lists in three separate LRUCache instances, which share one
 * cache time set at construction. Role lists are keyed by the (user, app) pair wrapped in
 * StringArrayKey. Its equality and hashing compare contents, so the fresh key built on each get
 * matches the one built on put.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.IUASCache;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.User;

import java.util.Arrays;
import java.util.List;

/**
 * UAS缓存支持，缓存角色、用户和功能项
 * 
 */
public class UASCache implements IUASCache {
	LRUCache<StringArrayKey, List<Role>> roles = new LRUCache<StringArrayKey, List<Role>>();
	LRUCache<String, User> users = new LRUCache<String, User>();
	LRUCache<String, List<Access>> access = new LRUCache<String, List<Access>>();

	public UASCache(long cacheTime) {
		roles.setCacheTime(cacheTime);
		users.setCacheTime(cacheTime);
		access.setCacheTime(cacheTime);
	}

	public UASCache() {
		this(1800000);
	}

	public List<Role> getRole(String user, String app) {
		return roles.get(new StringArrayKey(user, app));
	}

	public User getUser(String id) {
		return users.get(id);
	}

	public List<Access> getAccess(String app) {
		return access.get(app);
	}

	public void setRole(String user, String app, List<Role> rlist) {
		roles.put(new StringArrayKey(user, app), rlist);
	}

	public void setUser(String id, User u) {
		users.put(id, u);
	}

	public void setAccess(String app, List<Access> a) {
		access.put(app, a);
	}

	class StringArrayKey {
		String arr[];

		public StringArrayKey(String... str) {
			arr = str;
		}

		public int hashCode() {
			// A null or empty array hashes to -1 and never equals anything, not even itself, so
			// such a key can never find a stored entry.
			if (arr == null || arr.length == 0)
				return -1;
			// Arrays.hashCode works element by element, so keys with equal contents get equal
			// hashes, as equals requires.
			return Arrays.hashCode(arr);
		}

		public boolean equals(Object obj) {
			if (arr == null || arr.length == 0)
				return false;
			if (obj instanceof StringArrayKey) {
				StringArrayKey a = (StringArrayKey) obj;
				if (a.arr == null || a.arr.length == 0 || arr.length != a.arr.length)
					return false;
				for (int i = 0; i < arr.length; i++) {
					if (!eq(arr[i], a.arr[i]))
						return false;
				}
				return true;
			}
			return false;
		}

		/**
		 * Two nulls count as equal, so getRole(null, app) matches a list stored by setRole(null,
		 * app).
		 */
		private boolean eq(String str, String str2) {
			if (str == null && str2 == null)
				return true;
			if (str == null || str2 == null)
				return false;
			return str.equals(str2);
		}
	}

}

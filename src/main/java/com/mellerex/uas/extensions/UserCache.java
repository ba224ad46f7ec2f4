/*
 * Keeps four LRU caches of users, keyed by ID, account, mail and cellphone, each with a 30-minute
 * cache time. cache(User) fills all four at once, and each lookup reads one of them.
 */
package com.mellerex.uas.extensions;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.uas.server.api.User;

/**
 * 按ID、帐号、邮箱和手机缓存用户
 */
public class UserCache {
	private static final long CACHE_TIME = 30 * 60 * 1000;
	private LRUCache<String, User> byId = cache();
	private LRUCache<String, User> byAccount = cache();
	private LRUCache<String, User> byMail = cache();
	private LRUCache<String, User> byPhone = cache();

	private static LRUCache<String, User> cache() {
		LRUCache<String, User> c = new LRUCache<String, User>();
		c.setCacheTime(CACHE_TIME);
		return c;
	}

	public User byId(String id) {
		return byId.get(id);
	}

	public User byAccount(String account) {
		return byAccount.get(account);
	}

	public User byMail(String mail) {
		return byMail.get(mail);
	}

	public User byPhone(String phone) {
		return byPhone.get(phone);
	}

	public void cache(User u) {
		if (u == null)
			return;
		put(byId, u.getId(), u);
		put(byAccount, u.getAccount(), u);
		put(byMail, u.getMail(), u);
		put(byPhone, u.getCellphone(), u);
	}

	/**
	 * Null keys are skipped, so a user without mail or phone is found only by its other keys; an
	 * entry under an old key stays until it expires.
	 */
	private void put(LRUCache<String, User> c, String key, User u) {
		if (key != null)
			c.put(key, u);
	}
}

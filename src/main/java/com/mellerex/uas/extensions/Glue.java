/*
 * Holds one shared instance of each login extension in static fields, built once when the class
 * loads, and hands them out through static getters. Built-in parts are created directly. Optional
 * parts are named by class in configuration keys and created by reflection; they stay null when a
 * key is unset or blank. A configured class that cannot be instantiated makes class initialization
 * fail.
 */
package com.mellerex.uas.extensions;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.uas.auth.DefaultAuth;
import com.mellerex.uas.auth.DefaultShare;
import com.mellerex.uas.auth.IAuth;
import com.mellerex.uas.auth.IShare;
import com.mellerex.uas.auth.service.ITenetAppService;
import com.mellerex.uas.auth.service.impl.TenentAppServiceImp;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Access;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 把各扩展点连在一起；可选的扩展由配置中的类名给出，未配置时为null
 */
public class Glue {
	private static IAuth oauth = new DefaultAuth();
	private static IShare share = new DefaultShare();
	private static ITenetAppService tenentAppService = new TenentAppServiceImp();
	private static Password password = new Password();
	private static CodeAttack codeAttack = new CodeAttack();
	private static UserCache userCache = new UserCache();
	/**
	 * Menu cache keyed by string, with the 30-minute cache time set in the static block below.
	 */
	private static LRUCache<String, List<Access>> menuCache = new LRUCache<String, List<Access>>();
	private static UserRandom random = new UserRandom();
	private static FakerUser fakerUser = new FakerUser();
	/**
	 * Optional hooks are null when their configuration key is absent or blank, so callers must
	 * null-check each getter.
	 */
	private static ISmsLogin smsLogin = hook("uas.sms.class");
	private static ICaptcha captcha = hook("uas.captcha.class");
	private static IMustchanePassword mustchanePassword = hook("uas.mustchange.class");
	private static IURLChecker urlChecker = hook("uas.urlchecker.class");
	/**
	 * Built from a comma-separated list of class names, one instance per name in listed order, or
	 * null when unset.
	 */
	private static Collection<IAuthToken> authTokens = hooks("uas.authtokens.class");

	static {
		menuCache.setCacheTime(30 * 60 * 1000);
	}

	/**
	 * Reads the class name under the key; a null or whitespace-only value yields null instead of
	 * an instance.
	 */
	private static <T> T hook(String key) {
		String name = GlobalConf.get(key);
		if (name == null || name.trim().length() == 0)
			return null;
		return create(name);
	}

	@SuppressWarnings("unchecked")
	private static <T> T create(String name) {
		try {
			// The name is trimmed, and the class needs an accessible no-arg constructor; a wrong
			// type fails only where the caller uses the result.
			return (T) Class.forName(name.trim()).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + name, e);
		}
	}

	private static Collection<IAuthToken> hooks(String key) {
		String names = GlobalConf.get(key);
		if (names == null || names.trim().length() == 0)
			return null;
		List<IAuthToken> list = new ArrayList<IAuthToken>();
		// Each name is trimmed inside create, so spaces after the commas are allowed.
		for (String name : names.split(","))
			list.add(Glue.<IAuthToken> create(name));
		return list;
	}

	public static IAuth getOAuth() {
		return oauth;
	}

	public static IShare getShare() {
		return share;
	}

	public static ITenetAppService getTenentAppService() {
		return tenentAppService;
	}

	public static Password getPassword() {
		return password;
	}

	public static CodeAttack getCodeAttack() {
		return codeAttack;
	}

	public static UserCache getUserCache() {
		return userCache;
	}

	public static LRUCache<String, List<Access>> getMenuCache() {
		return menuCache;
	}

	public static UserRandom getRandom() {
		return random;
	}

	public static FakerUser getFakerUser() {
		return fakerUser;
	}

	public static ISmsLogin getSmsLogin() {
		return smsLogin;
	}

	public static ICaptcha getCaptcha() {
		return captcha;
	}

	public static IMustchanePassword getMustchanePassword() {
		return mustchanePassword;
	}

	public static IURLChecker getURLChecker() {
		return urlChecker;
	}

	public static Collection<IAuthToken> getAuthTokens() {
		return authTokens;
	}
}

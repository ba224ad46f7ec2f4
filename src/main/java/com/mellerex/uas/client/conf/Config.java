/*
 * Keeps the client's process-wide settings and shared state in static fields: server addresses,
 * mode, context path, 403 page, login callback, the permission checker, and two caches of users
 * and their hashes keyed by user id. The filters and Resource read and write these fields
 * directly, so every filter instance in the same class loader sees the same values. The permission
 * checker is built lazily on first use unless one was set beforehand.
 */
package com.mellerex.uas.client.conf;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.uas.client.api.LoginCallback;
import com.mellerex.uas.client.api.PermissionChecker;
import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.api.User;
import com.mellerex.uas.client.impl.URLPermissionChecker;

public class Config
{

	public static int MODE_BLACK = 0;

	/**
	 * Config itself starts in MODE_BLACK; SSOFilter.init switches to this mode when no mode
	 * parameter is given.
	 */
	public static int MODE_WHITE = 1;// default mode of the filter

	public static int MODE_SIMPLE = 2;

	public static PermissionChecker permision;

	public static UasClient uasClient;

	private static boolean discardServerAccess = false;

	/**
	 * The value is 3,600,000, which is one hour when read as milliseconds; SSOFilter passes it
	 * when caching a terminal ticket it has seen.
	 */
	public static int TicketTime = 1000 * 60 * 60;

	public static UasClient getUasClient()
	{
		return uasClient;
	}

	public static void setUasClient(UasClient uasClient)
	{
		Config.uasClient = uasClient;
	}

	private static String server;

	private static String backserver;

	private static String appName = "default";

	private static String context;

	private static String page403;// default is built-in page;

	private static boolean checkPermision = true;

	private static LoginCallback loginCallback;

	private static int mode = MODE_BLACK;

	/**
	 * Synchronized so that concurrent first calls build and init only one URLPermissionChecker; a
	 * checker supplied through setPermision is returned as it is.
	 */
	public static synchronized PermissionChecker getPermision()
	{
		if (permision == null)
		{
			URLPermissionChecker upc = new URLPermissionChecker();
			permision = upc;
			upc.init();
		}
		return permision;
	}

	private static LRUCache<String, String> userHash = new LRUCache<String, String>();

	private static LRUCache<String, User> users = new LRUCache<String, User>();

	public static User getUser(String id)
	{
		return users.get(id);
	}

	/**
	 * Stores the user and its hash under the same id, and SSOFilter later finds cached users by a
	 * ticket's owner through getUser. A null user fails on getHash.
	 */
	public static void putUser(String id, User u)
	{
		users.put(id, u);
		userHash.put(id, u.getHash());
	}

	public static String getUserHash(String id)
	{
		return userHash.get(id);
	}

	public static void setUserHash(String id, String hash)
	{
		userHash.put(id, hash);
	}

	public static void setPermision(PermissionChecker permision)
	{
		Config.permision = permision;
	}

	public static String getServer()
	{
		return server;
	}

	public static void setServer(String server)
	{
		Config.server = server;
	}

	public static String getAppName()
	{
		return appName;
	}

	public static void setAppName(String appName)
	{
		Config.appName = appName;
	}

	public static String getContext()
	{
		return context;
	}

	public static void setContext(String context)
	{
		Config.context = context;
	}

	public static String getPage403()
	{
		return page403;
	}

	public static void setPage403(String page403)
	{
		Config.page403 = page403;
	}

	public static LoginCallback getLoginCallback()
	{
		return loginCallback;
	}

	public static void setLoginCallback(LoginCallback loginCallback)
	{
		Config.loginCallback = loginCallback;
	}

	public static boolean isCheckPermision()
	{
		return checkPermision;
	}

	public static void setCheckPermision(boolean checkPermision)
	{
		Config.checkPermision = checkPermision;
	}

	public static int getMode()
	{
		return mode;
	}

	public static void setMode(int mode)
	{
		Config.mode = mode;
	}

	public static boolean isDiscardServerAccess()
	{
		return discardServerAccess;
	}

	public static void setDiscardServerAccess(boolean discardServerAccess)
	{
		Config.discardServerAccess = discardServerAccess;
	}

	public static String getBackserver()
	{
		return backserver;
	}

	public static void setBackserver(String backserver)
	{
		Config.backserver = backserver;
	}

}

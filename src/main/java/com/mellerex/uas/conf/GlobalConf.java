/*
 * Reads uas.properties from the classpath once, when the class loads. get lets a system property
 * of the same name override each key. Most services are created lazily on first request under the
 * class lock and shared from then on. The data source uses the Hikari pool, and ticket
 * authenticators are built from uas.key and uas.hash.type. A few services are created eagerly when
 * the class loads. Later changes to properties do not reach objects that have already been
 * created.
 */
package com.mellerex.uas.conf;

import com.mellerex.tools.pbkdf2.HMAC;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.acu.api.WeakPasswordChecker;
import com.mellerex.uas.acu.impl.DefaultAccessControlUnit;
import com.mellerex.uas.acu.impl.WeakPasswordCheckerImpl;
import com.mellerex.uas.manager.impl.RoleManagerImp;
import com.mellerex.uas.manager.impl.UserManagerImp;
import com.mellerex.uas.server.api.AccessMagnger;
import com.mellerex.uas.server.api.IFlattening;
import com.mellerex.uas.server.api.TicketAuth;
import com.mellerex.uas.server.api.UserAuth;
import com.mellerex.uas.server.api.UserProvider;
import com.mellerex.uas.server.impl.BaseUserAuth;
import com.mellerex.uas.server.impl.DefaultAuth;
import com.mellerex.uas.server.impl.DefaultFlatting;
import com.mellerex.uas.server.impl.JDBCAccessMagnger;
import com.mellerex.uas.server.impl.JDBCUserProvider;
import com.mellerex.uas.server.impl.TerminalAuth;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 全局配置，读取类路径上的uas.properties；同名的系统属性优先
 */
public class GlobalConf {
	public static String logPath;

	private static Properties props = new Properties();
	static {
		// A missing resource leaves props empty, so values can come only from system properties. A
		// read failure throws from the static initializer, and loading this class then fails.
		try (InputStream in = GlobalConf.class.getResourceAsStream("/uas.properties")) {
			if (in != null)
				props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read uas.properties", e);
		}
	}

	private static DataSource dataSource;
	private static UserProvider userProvider;
	private static UserAuth userAuth;
	private static AccessMagnger accessMagnger;
	private static TicketAuth serviceTicketAuth;
	private static TicketAuth clientTicketAuth;
	private static TicketAuth terminalAuth;
	private static AccessControlUnit accessControlUnit;
	private static IFlattening flattening = new DefaultFlatting();
	private static WeakPasswordChecker weakPasswordChecker = new WeakPasswordCheckerImpl();
	private static UserManagerImp userManager = new UserManagerImp();
	private static RoleManagerImp roleManager = new RoleManagerImp();

	public static String get(String key) {
		// props.getProperty is the default, so System.getProperty returns it only when no system
		// property of that name is set; a key missing from both gives null.
		return System.getProperty(key, props.getProperty(key));
	}

	private static String key() {
		return get("uas.key");
	}

	private static int hashType() {
		// uas.hash.type must hold an integer; a missing value makes parseInt throw
		// NumberFormatException out of the ticket auth getters.
		return Integer.parseInt(get("uas.hash.type"));
	}

	/**
	 * The pool is built on first use from the uas.jdbc.* settings and shared after that; the
	 * method lock stops two calls from building two pools.
	 */
	public static synchronized DataSource getDataSource() {
		if (dataSource == null) {
			HikariConfig config = new HikariConfig();
			config.setJdbcUrl(get("uas.jdbc.url"));
			config.setUsername(get("uas.jdbc.user"));
			config.setPassword(get("uas.jdbc.password"));
			dataSource = new HikariDataSource(config);
		}
		return dataSource;
	}

	public static synchronized UserProvider getUserProvider() {
		if (userProvider == null)
			userProvider = new JDBCUserProvider();
		return userProvider;
	}

	public static synchronized UserAuth getUserAuth() {
		if (userAuth == null) {
			BaseUserAuth auth = new BaseUserAuth();
			// The provider comes from getUserProvider, so the auth and any other caller share one
			// JDBCUserProvider.
			auth.setUserProvider(getUserProvider());
			userAuth = auth;
		}
		return userAuth;
	}

	public static synchronized AccessMagnger getAccessMagnger() {
		if (accessMagnger == null)
			accessMagnger = new JDBCAccessMagnger();
		return accessMagnger;
	}

	public static synchronized TicketAuth getServiceTicketAuth() {
		// The service and client authenticators are separate DefaultAuth instances built from the
		// same key and hash type, so a ticket made by one uses the same inputs as the other.
		if (serviceTicketAuth == null)
			serviceTicketAuth = new DefaultAuth(key(), hashType());
		return serviceTicketAuth;
	}

	public static synchronized TicketAuth getClientTicketAuth() {
		if (clientTicketAuth == null)
			clientTicketAuth = new DefaultAuth(key(), hashType());
		return clientTicketAuth;
	}

	public static synchronized TicketAuth getTerminalAuth() {
		// This uses the same key and hash type as the other ticket authenticators, but is a
		// TerminalAuth.
		if (terminalAuth == null)
			terminalAuth = new TerminalAuth(key(), hashType());
		return terminalAuth;
	}

	/**
	 * 用户的密钥，客户端用作终端票据的盐
	 */
	public static String getUserHash(String id) {
		// HMAC-SHA256 of the user id under uas.key, as 64 hex characters; the same id and key
		// always give the same value.
		return HMAC.hmac(key(), new Sha256(), id);
	}

	public static synchronized AccessControlUnit getAccessControlUnit() {
		if (accessControlUnit == null)
			accessControlUnit = new DefaultAccessControlUnit();
		return accessControlUnit;
	}

	public static IFlattening getFlattening() {
		return flattening;
	}

	public static WeakPasswordChecker getWeakPasswordChecker() {
		return weakPasswordChecker;
	}

	public static UserManagerImp getUserManager() {
		return userManager;
	}

	public static RoleManagerImp getRoleManager() {
		return roleManager;
	}

	public static boolean isCaptchaON() {
		// parseBoolean is true only for "true" in any case, so a missing or misspelled setting
		// turns the captcha off.
		return Boolean.parseBoolean(get("uas.captcha"));
	}

	public static boolean isCheckWeakPassword() {
		return Boolean.parseBoolean(get("uas.check.weak.password"));
	}

	public static String getPasswordUrl() {
		return get("uas.password.url");
	}

	/**
	 * 建立日志目录，path为null时取配置中的目录
	 */
	public static void makeLogDir(String path) {
		if (path == null)
			path = get("uas.log.path");
		// mkdirs creates missing parent directories, and its result is ignored, so an existing
		// directory is accepted. A null path, meaning no argument and no uas.log.path, throws
		// NullPointerException before logPath is set.
		new File(path).mkdirs();
		logPath = path;
	}
}

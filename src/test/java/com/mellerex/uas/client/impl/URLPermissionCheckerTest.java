/*
 * Checks URL pattern matching and URLPermissionChecker's login and permission decisions in white,
 * black and simple modes.
 */
package com.mellerex.uas.client.impl;

import static org.junit.Assert.*;

import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.conf.Resource;
import com.mellerex.uas.server.api.Access;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import org.junit.BeforeClass;
import org.junit.Test;

public class URLPermissionCheckerTest {
	private static final URLPermissionChecker pc = new URLPermissionChecker();

	@BeforeClass
	public static void resources() {
		Config.setDiscardServerAccess(true);
		pc.init();
		// With server access discarded, these rules are declared locally after the shared checker
		// is initialised.
		new Resource().anonymous("/static/**").login("/home").deny("/admin/secret/**", "normal")
				.access("/admin/**", "admin", "normal").access("/order/*", "normal");
	}

	@Test
	public void patterns() {
		// ** spans any number of segments, * exactly one, a dot is literal, and null never
		// matches.
		SimpleURLMatcher m = new SimpleURLMatcher("/uas/manager/**");
		assertTrue(m.matcher("/uas/manager/user/list"));
		assertFalse(m.matcher("/uas/other"));
		assertFalse(m.matcher(null));
		m = new SimpleURLMatcher("/a/*/c");
		assertTrue(m.matcher("/a/b/c"));
		assertFalse(m.matcher("/a/b/x/c"));
		m = new SimpleURLMatcher("/a.b");
		assertTrue(m.matcher("/a.b"));
		assertFalse(m.matcher("/axb"));
		assertFalse(m.matcher("/a.b/c"));
		// Doubled slashes in the context and pattern collapse, and setContext replaces the prefix
		// so only the new context matches.
		m = new SimpleURLMatcher("/app//", "//x/**", false);
		assertTrue(m.matcher("/app/x/y"));
		m.setContext("/other");
		assertTrue(m.matcher("/other/x/y"));
		assertFalse(m.matcher("/app/x/y"));
		// With true the pattern is read as a regular expression, so \d+ matches 42.
		assertTrue(new SimpleURLMatcher(null, "/r/\\d+", true).matcher("/r/42"));
	}

	@Test
	public void decisionsByMode() {
		for (int mode : new int[] { Config.MODE_WHITE, Config.MODE_BLACK, Config.MODE_SIMPLE }) {
			Config.setMode(mode);
			String m = "mode " + mode;
			assertFalse(m, pc.checkNeedLogon("/static/a.css"));
			// An unlisted path needs login except in simple mode, and is permitted only in white
			// mode.
			assertEquals(m, mode != Config.MODE_SIMPLE, pc.checkNeedLogon("/misc"));
			assertTrue(m, pc.checkNeedLogon("/order/1"));
			// Roles come as a comma-led list; a deny rule wins over an allow for any listed role,
			// and role names match exactly, so normaluser is not normal.
			assertTrue(m, pc.checkPermission("/home", ","));
			assertTrue(m, pc.checkPermission("/admin/x", ",normal"));
			assertTrue(m, pc.checkPermission("/admin/secret/x", ",admin"));
			assertFalse(m, pc.checkPermission("/admin/secret/x", ",normal"));
			assertFalse(m, pc.checkPermission("/admin/secret/x", ",admin,normal"));
			assertFalse(m, pc.checkPermission("/order/1", ",admin"));
			assertTrue(m, pc.checkPermission("/order/1", ",admin,normal"));
			assertFalse(m, pc.checkPermission("/order/1", ",admin,normaluser"));
			assertEquals(m, mode == Config.MODE_WHITE, pc.checkPermission("/misc", ",admin"));
		}
		Config.setCheckPermision(false);
		assertTrue(pc.checkPermission("/admin/secret/x", ",normal"));
		assertTrue(pc.checkPermission("/misc", ","));
		Config.setCheckPermision(true);
	}

	@Test
	public void sharedCheckerHasItsRulesLoaded() throws Exception {
		CountDownLatch loading = new CountDownLatch(1);
		Access free = new Access();
		free.setUrl("/free/**");
		free.setMode(2);
		free.setRoles(new ArrayList<>());
		Config.setUasClient((UasClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { UasClient.class }, (p, method, a) -> {
			loading.countDown();
			Thread.sleep(300);
			return Collections.singletonList(free);
		}));
		Config.setDiscardServerAccess(false);
		Config.setMode(Config.MODE_BLACK);
		try {
			// A background thread starts loading the shared checker; the main thread waits until
			// loading is under way, and its own getPermision must then return the rules already
			// loaded.
			new Thread(Config::getPermision).start();
			loading.await();
			assertFalse(Config.getPermision().checkNeedLogon("/free/x"));
		} finally {
			Config.setDiscardServerAccess(true);
		}
	}

	@Test
	public void contextPrefixesEveryResource() {
		new Resource().context("/app");
		try {
			Config.setMode(Config.MODE_BLACK);
			assertFalse(pc.checkNeedLogon("/app/static/a.css"));
			assertTrue(pc.checkNeedLogon("/static/a.css"));
			assertTrue(pc.checkPermission("/app/admin/x", ",normal"));
			assertFalse(pc.checkPermission("/admin/x", ",normal"));
		} finally {
			new Resource().context("/");
		}
	}
}

/*
 * Exercises login failure limits, the block logs, reentry detection, weak password rules and the
 * caches.
 */
package com.mellerex.uas.acu.impl;

import static org.junit.Assert.*;

import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.User;
import com.mellerex.uas.server.impl.EmptyUASCache;
import com.mellerex.uas.server.impl.UASCache;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class AccessControlTest {
	private static List<String> lines(String name) throws IOException {
		File f = new File(GlobalConf.logPath, name);
		return f.exists() ? Files.readAllLines(f.toPath()) : Collections.<String> emptyList();
	}

	@Test
	public void failuresBlockAccountsThenAddresses() throws IOException {
		DefaultAccessControlUnit acu = new DefaultAccessControlUnit();
		// Baselines make the counts below independent of lines written before.
		int f0 = lines("failed.log").size(), b0 = lines("blocked.log").size();
		for (int i = 0; i < DefaultAccessControlUnit.MAX_ACCOUNT_TRY; i++)
			acu.failLogin("bob", "ip-a", "d");
		// MAX_ACCOUNT_TRY failures do not block; one more blocks only that account, not another
		// account or the address.
		assertFalse(acu.blockUser("bob", "ip-a", "d"));
		acu.failLogin("bob", "ip-a", "d");
		assertTrue(acu.blockUser("bob", "ip-a", "d"));
		assertFalse(acu.blockUser("carol", "ip-a", "d"));
		assertFalse(acu.blockClient("ip-a"));
		for (int i = 0; i < DefaultAccessControlUnit.MAX_IP_TRY; i++)
			acu.failLogin("u" + i, "ip-b", "d");
		// MAX_IP_TRY failures from ip-b over different accounts leave it open; one more blocks the
		// address, though that last account itself is not blocked.
		assertFalse(acu.blockClient("ip-b"));
		acu.failLogin("last", "ip-b", "d");
		assertTrue(acu.blockClient("ip-b"));
		assertFalse(acu.blockUser("last", "ip-b", "d"));
		List<String> failed = lines("failed.log"), blocked = lines("blocked.log");
		// The 132 new lines are the (MAX_ACCOUNT_TRY+1)+(MAX_IP_TRY+1) failLogin calls, so the two
		// limits must add up to 130.
		assertEquals(f0 + 132, failed.size());
		assertTrue(failed.get(failed.size() - 1).startsWith("LF|ip-b|d|last|"));
		assertEquals(b0 + 2, blocked.size());
		assertTrue(blocked.get(b0).startsWith("BL|ip-a|d|bob|"));
		assertTrue(blocked.get(b0 + 1).matches("BL\\|ip-b\\|d\\|last\\|.*\\|" + AccessControlUnit.ERROR_BLOCK_IP));
		// Token failures also block an address: after MAX_TOKEN_TRY of them it is still open, and
		// after one more it is blocked.
		for (int i = 0; i <= DefaultAccessControlUnit.MAX_TOKEN_TRY; i++) {
			assertFalse(acu.blockClient("ip-c"));
			acu.fail("tk", "ip-c", "d", AccessControlUnit.ERROR_SIG);
		}
		assertTrue(acu.blockClient("ip-c"));
		// A token seen the first time is not a reentry, a second use of it is, and another token
		// is fresh.
		assertFalse(acu.reentry("t1", "ip-d", "d"));
		assertTrue(acu.reentry("t1", "ip-d", "d"));
		assertFalse(acu.reentry("t2", "ip-d", "d"));
		// The first reentry record is expected 51 lines past the login failures, after the
		// token-failure lines.
		assertTrue(lines("failed.log").get(f0 + 132 + 51).startsWith("RE|ip-d|d||t1|"));
	}

	@Test
	public void weakPasswords() {
		WeakPasswordCheckerImpl w = new WeakPasswordCheckerImpl();
		// Under six characters, or a single class of characters (digits, letters or symbols),
		// counts as weak; null is weak too.
		for (String s : new String[] { null, "ab12!", "12345678", "abcdefGH", "!@#$%^&*" })
			assertTrue(s, w.isWeak(s));
		for (String s : new String[] { "abc123", "12@456", "ab!@#$" })
			assertFalse(s, w.isWeak(s));
	}

	@Test
	public void cachesByKeyAndTime() throws InterruptedException {
		List<Role> r = new ArrayList<Role>();
		List<Access> a = new ArrayList<Access>();
		User u = new User();
		UASCache c = new UASCache();
		c.setRole("u1", "Aa", r);
		assertSame(r, c.getRole("u1", "Aa"));
		assertNull(c.getRole("u1", "BB")); // same hash code as "Aa"
		assertNull(c.getRole("u2", "Aa"));
		assertNull(c.getRole("Aa", "u1"));
		c.setRole(null, "app", r);
		assertSame(r, c.getRole(null, "app"));
		c.setUser("u1", u);
		c.setAccess("app", a);
		assertSame(u, c.getUser("u1"));
		assertNull(c.getUser("u2"));
		assertSame(a, c.getAccess("app"));
		assertNull(c.getAccess("other"));
		// After a 120 ms sleep, a cache built with 50 has dropped all three kinds of entry.
		c = new UASCache(50);
		c.setRole("u1", "app", r);
		c.setUser("u1", u);
		c.setAccess("app", a);
		assertSame(u, c.getUser("u1"));
		Thread.sleep(120);
		assertNull(c.getRole("u1", "app"));
		assertNull(c.getUser("u1"));
		assertNull(c.getAccess("app"));
		EmptyUASCache e = new EmptyUASCache();
		e.setRole("u1", "app", r);
		e.setUser("u1", u);
		e.setAccess("app", a);
		assertNull(e.getRole("u1", "app"));
		assertNull(e.getUser("u1"));
		assertNull(e.getAccess("app"));
	}
}

/*
 * Checks token signing and checking for each password type 0 to 5, the terminal flow in which
 * client and server both sign with a per-user hash, and how DefaultFlatting reads back flattened
 * fields. A ticket's error code shows why a token failed. An invalid ticket with code 0 is one
 * whose device or target did not match, with the owner still read. Code 1 is a bad signature, 2 is
 * expiry and 3 is bad format.
 */
package com.mellerex.uas.server.impl;

import static org.junit.Assert.*;

import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Ticket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;

public class TicketTest {
	private static final String T = "https://app.example/x";

	@Test
	public void everyTypeChecksSignatureExpiryFormatAndDevice() {
		// Each type is checked with the same key and target, and m names the type in failure
		// messages.
		for (int type = 0; type <= 5; type++) {
			String m = "type " + type;
			DefaultAuth au = new DefaultAuth("k3y", type);
			String tk = au.genToken("", "alice", T, "", 1);
			Ticket t = au.auth(tk, T);
			assertTrue(m, t.isVaild());
			assertEquals("alice", t.getOwner());
			assertTrue(m, au.auth(au.genToken("", "alice", T, "", 0), T).isVaild());
			// set up as beans: the same type, and a terminal token passes where it was issued
			DefaultAuth bean = new DefaultAuth();
			bean.setKey("k3y");
			bean.setPwdType(type);
			assertTrue(m, au.auth(bean.genToken("", "alice", T, "", 1), T).isVaild());
			TerminalAuth ta = new TerminalAuth();
			ta.setKey("k3y");
			ta.setPwdType(type);
			assertTrue(m, ta.auth(ta.genToken("", "alice", T, "", 1), null).isVaild());
			// Field 3 is the signature. Changing its first character breaks it without changing
			// the length.
			String[] f = Tokens.deserialization(tk);
			String sig = f[3];
			f[3] = (sig.charAt(0) == '0' ? "1" : "0") + sig.substring(1);
			assertEquals(m, 1, au.auth(Tokens.serialization(f), T).getErrorCode());
			assertFalse(m, au.auth(Tokens.serialization(f), T).isVaild());
			// A token with only three fields is rejected as bad format (3).
			assertEquals(m, 3, au.auth("alice@u@0", T).getErrorCode());
			// Signed but shown to another target: the ticket is invalid with code 0, and the owner
			// is still filled in.
			t = au.auth(tk, "https://other.example/");
			assertFalse(m, t.isVaild());
			assertEquals(m, 0, t.getErrorCode());
			assertEquals("alice", t.getOwner());
			t = new DefaultAuth("other", type).auth(tk, T);
			assertFalse(m, t.isVaild());
			assertEquals(m, 1, t.getErrorCode());
			// without the device field: good with no target, bad format with one
			String four = Tokens.serialization(f[0], f[1], f[2], sig);
			assertTrue(m, au.auth(four, null).isVaild());
			assertEquals(m, 3, au.auth(four, T).getErrorCode());
			// The passwder is reached directly so tokens can be built with a chosen expiry.
			AbstractPasswder p = (AbstractPasswder) au.pwd;
			// Expiry counts tenths of a second, so now + 600 is 60 s ahead and now - 10 expired 1
			// s ago, giving code 2.
			long now = System.currentTimeMillis() / 100;
			for (long e : new long[] { now + 600, now - 10 }) {
				String exp = String.valueOf(e);
				tk = Tokens.serialization("alice", "uid", exp, p.hash("k3y", "alice", "uid", exp), p.deviceId(T, "k3y", "uid"));
				t = au.auth(tk, T);
				assertEquals(m, e > now, t.isVaild());
				assertEquals(m, e > now ? 0 : 2, t.getErrorCode());
			}
		}
		assertNull(new DefaultAuth("k", 0).auth(null, T));
	}

	@Test
	public void terminalTicketsAreSignedWithTheUserHash() {
		// The client gets the server's hash for u1, so both sides sign with the same secret.
		Config.setUserHash("u1", GlobalConf.getUserHash("u1"));
		com.mellerex.uas.client.impl.TerminalHashPasswder c = new com.mellerex.uas.client.impl.TerminalHashPasswder(new Sha256());
		String tk = c.token("", "u1", T, "", 1, "ignored");
		Ticket t = GlobalConf.getTerminalAuth().auth(tk, null);
		assertTrue(t.isVaild());
		assertEquals("u1", t.getOwner());
		String[] f = Tokens.deserialization(tk);
		// Renaming the owner to u2 breaks the signature, because the hash used belongs to u1.
		f[0] = "u2";
		assertFalse(GlobalConf.getTerminalAuth().auth(Tokens.serialization(f), null).isVaild());
		// and the client accepts what the server issues
		assertTrue(c.auth(GlobalConf.getTerminalAuth().genToken("", "u1", T, "", 1), null, null).isVaild());
		// Once the client's hash differs from the server's, its tokens are rejected.
		Config.setUserHash("u1", "another");
		assertFalse(GlobalConf.getTerminalAuth().auth(c.token("", "u1", T, "", 1, null), null).isVaild());
	}

	@Test
	public void flattingKeepsFieldsAndDecodesMarkedOnes() {
		DefaultFlatting df = new DefaultFlatting();
		assertArrayEquals(new String[] { "root", "123456", "ooooo" }, df.unFlat(df.flat("root", "123456", "ooooo")));
		String a = b64("13888888888@phone"), p = b64("?>?123"), c = b64("c@de");
		// Layout: value, r, value, r, value, then a trailer. With "." the first two values are
		// Base64-decoded, with ".." all three, and with "x" none.
		assertArrayEquals(new String[] { "13888888888@phone", "?>?123", c }, df.unFlat(Tokens.serialization(a, "r", p, "r", c, ".")));
		assertArrayEquals(new String[] { "13888888888@phone", "?>?123", "c@de" }, df.unFlat(Tokens.serialization(a, "r", p, "r", c, "..")));
		assertArrayEquals(new String[] { a, p, c }, df.unFlat(Tokens.serialization(a, "r", p, "r", c, "x")));
		// Four plain fields are not a flattened form, so unFlat returns null.
		assertNull(df.unFlat("a@b@c@d"));
	}

	/**
	 * URL-safe Base64 of the UTF-8 bytes, with padding, to build encoded fields.
	 */
	private static String b64(String s) {
		return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}

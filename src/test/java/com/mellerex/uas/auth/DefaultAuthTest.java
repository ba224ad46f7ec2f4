/*
 * Checks app sign-in by signature, secret and timestamp, and the signed app tokens DefaultAuth
 * issues and verifies.
 */
package com.mellerex.uas.auth;

import static org.junit.Assert.*;

import com.mellerex.tools.B64;
import com.mellerex.tools.Bytes;
import com.mellerex.tools.Time;
import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.MD5;
import com.mellerex.tools.pbkdf2.Sha256;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class DefaultAuthTest {
	private final DefaultAuth au = new DefaultAuth();

	private static String md5(String s) {
		// Base64 of the MD5 digest of the string's UTF-8 bytes.
		return B64.encode(new MD5().getHash().sum(s.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void appLoginNeedsSignSecretAndFreshTime() {
		String key = "app-key";
		// sign is md5(key + timestamp) and the secret is md5(key + sign); even with right values,
		// a timestamp two days old, 172800 s, fails.
		for (int age : new int[] { 0, 2 * 24 * 3600 }) {
			String ts = String.valueOf(Time.getUnixTimestamp() - age);
			String sign = md5(key + ts);
			assertEquals(age == 0, au.auth("app", md5(key + sign), sign, ts, key));
			assertFalse(au.auth("app", md5(key + sign), md5("x" + ts), ts, key));
			assertFalse(au.auth("app", md5("x" + sign), sign, ts, key));
		}
	}

	@Test
	public void appTokens() {
		String h = au.hash("secret");
		String tk = au.genToken(h, "app1");
		assertTrue(au.checkToken(tk, h));
		assertFalse(au.checkToken(tk, au.hash("other")));
		assertEquals("app1", au.getAppId(tk));
		// Token fields are app id, signature, time and random part; changing the app id, or the
		// time by one second, breaks the signature.
		String[] f = Tokens.deserialization(tk);
		f[0] = "app2";
		assertFalse(au.checkToken(Tokens.serialization(f), h));
		f = Tokens.deserialization(tk);
		f[2] = String.valueOf(Integer.parseInt(f[2]) - 1);
		assertFalse(au.checkToken(Tokens.serialization(f), h));
		// the signature is right but the time is 15 h old or 2 h ahead
		int now = Time.getUnixTimestamp();
		assertTrue(au.checkToken(token("app1", now, h), h));
		assertFalse(au.checkToken(token("app1", now - 15 * 3600, h), h));
		assertFalse(au.checkToken(token("app1", now + 2 * 3600, h), h));
		assertFalse(au.checkToken("a@b@notime@d", h));
		assertFalse(au.checkToken("garbage", h));
		assertNull(au.getAppId("garbage"));
	}

	/**
	 * Builds a token that checkToken accepts: for app1 at time t, the hex SHA-256 of app1 + t +
	 * rnd + key, joined as app1@hex@t@rnd.
	 */
	private static String token(String app, int time, String key) {
		String t = String.valueOf(time);
		byte[] sum = new Sha256().getHash().sum((app + t + "rnd" + key).getBytes());
		return Tokens.serialization(app, Bytes.toHexString(sum), t, "rnd");
	}
}

/*
 * Runs OauthClient against the embedded server: app login, token checks and rejection of a forged
 * signature.
 */
package com.mellerex.uas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellerex.tools.B64;
import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.MD5;
import com.mellerex.uas.Web;
import com.mellerex.uas.auth.vo.OathLogin;
import com.mellerex.uas.extensions.Glue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OauthClientTest {

	static String md5(String s) {
		return B64.encode(new MD5().sum(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Signs like the app login: sign is md5(secret + timestamp in seconds), and app_secret is
	 * md5(secret + sign).
	 */
	static OathLogin login(String secret) {
		OathLogin l = new OathLogin();
		l.setApp_id("demo-app");
		l.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
		l.setSign(md5(secret + l.getTimestamp()));
		l.setApp_secret(md5(secret + l.getSign()));
		return l;
	}

	@Test
	public void loginCheckAndSecretRotation() throws Exception {
		Web.start(false);
		OauthClient.setServer(Web.base + "/uas/server");
		OauthClient client = new OauthClient();
		assertEquals(null, client.login(login("wrong-secret")));
		String token = client.login(login("demo-secret"));
		assertTrue(client.check(token));
		String[] t = Tokens.deserialization(token);
		// Altering hex digits of the signature field forges the token; neither this client nor a
		// new one may accept it.
		t[1] = t[1].replace('a', 'b').replace('0', '1');
		String forged = Tokens.serialization(t);
		assertFalse(client.check(forged));
		assertFalse(new OauthClient().check(forged));
		((DefaultShare) Glue.getShare()).lastTokenTime = 0;
		// With the shared lastTokenTime reset to zero, a fresh client must still accept the
		// genuine token.
		assertTrue(new OauthClient().check(token));
	}
}

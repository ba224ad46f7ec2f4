/*
 * Drives the server's HTTP entries through the real web.xml: login and password change, locking,
 * sso and service tickets, user lookup, logout, roles and access, app auth and SMS sign-in. A
 * checker refusing host-less targets is installed before start, and cookies are cleared before
 * each test, so each starts signed out.
 */
package com.mellerex.uas.fillter;

import static com.mellerex.uas.Web.STRONG;
import static com.mellerex.uas.Web.call;
import static com.mellerex.uas.Web.get;
import static com.mellerex.uas.Web.strong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellerex.tools.SimpleJson;
import com.mellerex.tools.Tokens;
import com.mellerex.uas.Web;
import com.mellerex.uas.Web.Res;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.impl.TerminalHashPasswder;
import com.mellerex.tools.pbkdf2.MD5;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.extensions.IURLChecker;
import com.mellerex.uas.manager.impl.DBBase;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's jobs through the real web.xml.
 */
public class AuthFilterTest {
	static final String S = "/uas/server?e=";

	@BeforeClass
	public static void start() throws Exception {
		// Set before the server starts, so the server side can load this class as its URL checker.
		System.setProperty("uas.urlchecker.class", Checker.class.getName());
		Web.start(false);
	}

	/**
	 * A URL checker that fails on a target without a host.
	 */
	public static class Checker implements IURLChecker {
		@Override
		public boolean check(String url, HttpServletRequest req) {
			// A target such as x has no host, so the exception is how the tests below see it
			// refused.
			if (URI.create(url).getHost() == null)
				throw new IllegalArgumentException("no host: " + url);
			return true;
		}
	}

	@Before
	public void signedOut() {
		Web.cookies.getCookieStore().removeAll();
	}

	static String login(String account, String password, String url) throws Exception {
		return call(S + "login", "account=" + account + "&password=" + password + (url == null ? "" : "&url=" + url)).body;
	}

	static String flat(String account, String password) throws Exception {
		// Flattens account and password as the login data field and the uas_login parameter
		// expect, then URL-encodes the result.
		return URLEncoder.encode(GlobalConf.getFlattening().flat(account, password, ""), "UTF-8");
	}

	static String tc() {
		for (HttpCookie c : Web.cookies.getCookieStore().getCookies())
			if (c.getName().equals("uas-tc"))
				return c.getValue();
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T json(String s) {
		SimpleJson sj = new SimpleJson();
		sj.fromString(s);
		return (T) sj.getRoot();
	}

	static String log(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(GlobalConf.logPath, name)), StandardCharsets.UTF_8);
	}

	@Test
	public void signInAndChangePassword() throws Exception {
		// Signing in with the weak demo password leads to the password change page without setting
		// uas-tc.
		assertTrue(login("admin1", "123456", null).contains("/password?account=admin1"));
		assertEquals(null, tc());
		assertTrue(call(S + "changePwd", "account=admin1&password=bad&newpassword=" + STRONG).body.startsWith("{code:-1,msg:"));
		strong("admin1");
		assertTrue(login("admin1", STRONG, null).contains("href=\"/index\""));
		assertTrue(tc().startsWith("1@"));
		// With a target, the page links back to it with a service ticket appended as uas_st.
		assertTrue(login("admin1", STRONG, "http://app/x").contains("href=\"http://app/x?uas_st=1@"));
		// The old password now fails and redirects to login, keeping the encoded target and adding
		// a message.
		Res old = call(S + "login", "account=admin1&password=123456&url=http://app/x");
		assertTrue(old.location, old.location.contains("/login?url=http%3A%2F%2Fapp%2Fx&msg=%E8%B4%A6"));
		assertTrue(log("logon.log").contains("|admin1|"));
		assertTrue(log("failed.log").contains("|admin1|"));
		assertTrue(call(S + "login", "data=" + flat("admin1", STRONG)).body.contains("href=\"/index\""));
	}

	@Test
	public void lockAfterAccountLimit() throws Exception {
		// 31 failures for one account from one forwarded address lock it, so even the right
		// password is then refused.
		for (int i = 0; i <= 30; i++)
			call(S + "login", "account=guest2&password=bad&url=x", "X-Forwarded-For", "lock-test");
		Res r = call(S + "login", "account=guest2&password=123456&url=x", "X-Forwarded-For", "lock-test");
		assertTrue(r.location, r.location.contains("msg=account+or+ip+has+been+locked"));
		// The lock also refuses user lookup by login data, with code -4, and password change.
		assertTrue(get(S + "user&uas_login=" + flat("guest2", "123456"), "X-Forwarded-For", "lock-test").body.startsWith("{code:-4"));
		assertTrue(log("blocked.log").contains("|guest2|"));
		assertTrue(call(S + "changePwd", "account=guest2&password=123456&newpassword=" + STRONG, "X-Forwarded-For", "lock-test").body
				.startsWith("{code:-1,msg:\"account or ip has been locked"));
	}

	@Test
	public void ssoAndServiceTicket() throws Exception {
		String withQuery = URLEncoder.encode("http://app/x?a=1&b=2", "UTF-8");
		assertTrue(get(S + "sso&url=" + withQuery).location.endsWith("/login?url=" + withQuery));
		// trysso without a session returns straight to the target with the BACK ticket instead of
		// asking for login.
		assertEquals("http://app/x?uas_st=BACK", get(S + "trysso&url=http://app/x").location);
		strong("admin");
		login("admin", STRONG, null);
		// Host-less targets fail the installed checker, so sso sends them to login and login adds
		// no ticket.
		assertTrue(get(S + "sso&url=x").location.endsWith("/login?url=x"));
		assertFalse(login("admin", STRONG, "x").contains("uas_st"));
		String loc = get(S + "sso&url=http://app/x?a=1").location;
		// The target already has a query, so the ticket is appended after &.
		assertTrue(loc, loc.startsWith("http://app/x?a=1&uas_st=0@"));
		Web.cookies.getCookieStore().removeAll();
		String st = loc.substring(loc.indexOf("uas_st=") + 7);
		Map<String, Object> u = json(get(S + "user&uas_st=" + st).body);
		assertEquals("admin", u.get("account"));
		// The lookup returns the account and the user hash GlobalConf holds, but not passwd or
		// salt.
		assertEquals(GlobalConf.getUserHash("0"), u.get("hash"));
		assertFalse(u.containsKey("passwd") || u.containsKey("salt"));
		assertTrue(get(S + "user&uas_st=0@x@0@bad").body.startsWith("{code:-1"));
		// A jsonp callback wraps the JSON; a callback containing a semicolon gets a fixed reply
		// instead of the data.
		assertTrue(get(S + "user&jsonp=cb&uas_st=" + st).body.startsWith("cb({"));
		assertEquals("^_^!!!!!!", get(S + "user&jsonp=a;b&uas_st=" + st).body);
	}

	@Test
	public void userByLoginTerminalTokenAndSession() throws Exception {
		// The weak demo password is refused with code -2; a wrong password returns an object with
		// an id but no account.
		assertTrue(get(S + "user&uas_login=" + flat("guest", "123456")).body.startsWith("{code:-2"));
		Map<String, Object> fake = json(get(S + "user&uas_login=" + flat("guest", "bad")).body);
		assertTrue(fake.get("id") != null && fake.get("account") == null);
		strong("admin");
		Map<String, Object> u = json(get(S + "user&uas_login=" + flat("admin", STRONG)).body);
		assertEquals("0", u.get("id"));
		assertTrue(tc() != null);
		assertEquals("admin", ((Map<?, ?>) json(get(S + "user&uas_online=1").body)).get("account"));
		// The terminal token is signed with the user's hash from the lookup, and signing with
		// another hash makes the server refuse it.
		Config.setUserHash("0", (String) u.get("hash"));
		String tt = new TerminalHashPasswder(new Sha256()).token("", "0", null, "client", 1, null);
		Web.cookies.getCookieStore().removeAll();
		assertEquals("admin", ((Map<?, ?>) json(get(S + "user&uas_tt=" + tt).body)).get("account"));
		Config.setUserHash("0", "other");
		tt = new TerminalHashPasswder(new Sha256()).token("", "0", null, "client", 1, null);
		assertTrue(get(S + "user&uas_tt=" + tt).body.startsWith("{code:-1"));
	}

	@Test
	public void sessionCookieAndLogout() throws Exception {
		assertEquals("offline", get(S + "session").body);
		strong("admin");
		login("admin", STRONG, null);
		assertEquals("online", get(S + "session").body);
		String tc = tc();
		Web.cookies.getCookieStore().removeAll();
		// The uas-tc value alone, sent by hand after clearing cookies, opens /index/ and leaves
		// the client signed in again.
		assertEquals(200, get("/index/", "Cookie", "uas-tc=" + tc).code);
		assertEquals("online", get(S + "session").body);
		assertEquals("logouted", get(S + "logout").body);
		assertEquals("offline", get(S + "session").body);
		assertTrue(get(S + "logout&url=http://app/x").location.endsWith("/login?url=http%3A%2F%2Fapp%2Fx"));
	}

	@Test
	public void rolesAccessUploadAndVersion() throws Exception {
		assertEquals("[\"admin\"]", get(S + "roles&user_id=0&app_id=default").body);
		assertEquals("cb([\"normal\"])", get(S + "roles&user_id=2&jsonp=cb").body);
		List<Map<String, Object>> access = json(get(S + "access&app_id=default").body);
		assertEquals(9, access.size());
		for (Map<String, Object> a : access)
			if ("/order/**".equals(a.get("url")))
				assertEquals(3, ((List<?>) a.get("roles")).size());
		assertTrue(get(S + "access&app_id=default&jsonp=cb").body.startsWith("cb([{"));
		assertEquals("{code:-1,msg:\"empty roles\"}", get(S + "uploadRoles&app=test").body);
		get(S + "uploadRoles&app=test&roles=a&roles=b");
		// Uploads add to the app's roles: a and b, then a and c, leave 3 roles, since a is not
		// added twice.
		Map<String, Object> up = json(get(S + "uploadRoles&app=test&roles=a&roles=c").body);
		assertEquals("0", up.get("code"));
		assertEquals(3, ((List<?>) up.get("data")).size());
		assertEquals("{\"name\":\"uas\",\"version\":\"1.0.0\"}", get(S + "version").body);
		get(S + "uploadRoles&app=east&roles=" + URLEncoder.encode("dept\\east", "UTF-8"));
		// A role code with a backslash is stored as is and linked to user 2 directly in the
		// database; the JSON reply escapes the backslash.
		new DBBase().getExecuter().execute("insert into uas_user_role(id,uid,rid) values(?,?,?)", "east", "2",
				GlobalConf.getRoleManager().byCode("dept\\east", "east").getId());
		assertEquals("[\"dept\\\\east\"]", get(S + "roles&user_id=2&app_id=east").body);
	}

	static String md5(String s) {
		// Standard Base64, not URL-safe, of the MD5 digest; its characters + / = must be
		// URL-encoded in forms.
		return Base64.getEncoder().encodeToString(new MD5().sum(s.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void tenentAppAuth() throws Exception {
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = md5("demo-secret" + ts);
		// sign is md5(secret + timestamp in seconds) and app_secret is md5(secret + sign).
		String form = "app_id=demo-app&timestamp=" + ts + "&sign=" + URLEncoder.encode(sign, "UTF-8") + "&app_secret=";
		Map<String, String> ok = json(call(S + "auth", form + URLEncoder.encode(md5("demo-secret" + sign), "UTF-8")).body);
		assertEquals("0", ok.get("code"));
		assertEquals("演示应用", ok.get("name"));
		assertEquals("deny!", ((Map<?, ?>) json(call(S + "auth", form + "bad").body)).get("msg"));
		// A token made from the hash the auth reply returns is accepted; changing its random
		// field, which the signature covers, is denied.
		String token = Glue.getOAuth().genToken(ok.get("hash"), "demo-app");
		assertEquals("0", ((Map<?, ?>) json(get(S + "auth&token=" + token).body)).get("code"));
		String[] t = Tokens.deserialization(token);
		t[3] = "forged";
		assertEquals("deny!", ((Map<?, ?>) json(get(S + "auth&token=" + Tokens.serialization(t)).body)).get("msg"));
	}

	static String b64(String s) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void smsSignIn() throws Exception {
		assertEquals("0", ((Map<?, ?>) json(get(S + "sendsms&phone=13666666666").body)).get("code"));
		String[] lines = log("sms-outbox.log").split("\n");
		String code = lines[lines.length - 1].split("\\|")[1];
		// A six-field login token with the phone in the first field and the code in the third; a
		// wrong code is refused.
		String bad = Tokens.serialization(b64("13666666666@phone"), "abcd", b64("x" + code), "abcd", "", ".");
		assertTrue(get(S + "user&uas_login=" + bad).body.startsWith("{code:-1"));
		String ok = Tokens.serialization(b64("13666666666@phone"), "abcd", b64(code), "abcd", "", ".");
		assertEquals("guest", ((Map<?, ?>) json(get(S + "user&uas_login=" + ok).body)).get("account"));
		Web.cookies.getCookieStore().removeAll();
		assertTrue(get(S + "user&uas_login=" + ok).body.startsWith("{code:-1"));
	}
}

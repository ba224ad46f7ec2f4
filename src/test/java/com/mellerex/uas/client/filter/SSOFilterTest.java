/*
 * Drives the example client and server together over HTTP: ticket sign-in, admin path rules,
 * logout, terminal tokens, the login header and the manager pages' filter. Cookies are cleared
 * before each test, so each starts signed out.
 */
package com.mellerex.uas.client.filter;

import static com.mellerex.uas.Web.STRONG;
import static com.mellerex.uas.Web.base;
import static com.mellerex.uas.Web.call;
import static com.mellerex.uas.Web.get;
import static com.mellerex.uas.Web.strong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.Web;
import com.mellerex.uas.Web.Res;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.impl.TerminalHashPasswder;
import com.mellerex.uas.conf.GlobalConf;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example client beside the server, and UASLocalFilter on the server's manager pages.
 */
public class SSOFilterTest {

	@BeforeClass
	public static void start() throws Exception {
		Web.start(true);
		strong("admin");
		strong("guest");
	}

	@Before
	public void signedOut() {
		Web.cookies.getCookieStore().removeAll();
	}

	/**
	 * A browser opens the client page, signs in at the server and comes back with a ticket.
	 */
	static Res signInThroughClient(String account, String path) throws Exception {
		// With no session, the server's sso entry sends the browser on to login, both redirects
		// carrying the encoded page URL.
		String url = base + "/client" + path;
		Res r = get("/client" + path);
		assertEquals(base + "/uas/server?e=sso&url=" + URLEncoder.encode(url, "UTF-8"), r.location);
		r = get(r.location);
		assertEquals(base + "/login?url=" + URLEncoder.encode(url, "UTF-8"), r.location);
		String page = call("/uas/server?e=login", "account=" + account + "&password=" + STRONG + "&url=" + URLEncoder.encode(url, "UTF-8")).body;
		// The back link is read from the page's href up to the closing quote and semicolon, with
		// the script-escaped ampersand restored.
		String back = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\";")).replace("\\u0026", "&");
		assertTrue(back, back.startsWith(url + (path.contains("?") ? "&" : "?") + "uas_st="));
		return get(back);
	}

	@Test
	public void roundTripAdminPathAndLogout() throws Exception {
		Res r = signInThroughClient("admin", "/?a=1&b=2");
		// Following the ticket redirects to the page URL without it.
		assertEquals(base + "/client/?a=1&b=2", r.location);
		assertTrue(get(r.location).body.contains("Example client: signed in"));
		assertEquals(200, get("/client/admin/").code);
		String back = URLEncoder.encode(base + "/client/", "UTF-8");
		r = get("/client/?uas_logout=1&url=" + back);
		assertEquals(base + "/uas/server?e=logout&url=" + back, r.location);
		assertTrue(get(r.location).location.endsWith("/login?url=" + back));
		assertEquals(302, get("/client/").code);
		// Logout passes through the server, so afterwards the client redirects again and the
		// server session is offline.
		assertEquals("offline", get("/uas/server?e=session").body);
	}

	@Test
	public void adminPathRefusedForGuest() throws Exception {
		assertEquals(403, signInThroughClient("guest", "/admin/").code);
	}

	@Test
	public void terminalTokenOnceAndMalformed() throws Exception {
		Config.setUserHash("0", GlobalConf.getUserHash("0"));
		TerminalHashPasswder thp = new TerminalHashPasswder(new Sha256());
		// Signs with the server's hash for user 0, set in the Config that TerminalHashPasswder
		// reads.
		String tt = thp.token("", "0", null, "client", 1, null);
		assertEquals(200, get("/client/", "uas_tt", tt).code);
		// A terminal token works once; reusing it is refused with 403, while a fresh one in an
		// Authorization header passes.
		assertEquals(403, get("/client/", "uas_tt", tt).code);
		assertEquals(200, get("/client/", "Authorization", "uas " + thp.token("", "0", null, "client", 1, null)).code);
		// Cleared cookies leave the client signed out, so the malformed token gets the sign-in
		// redirect.
		Web.cookies.getCookieStore().removeAll();
		assertEquals(302, get("/client/", "uas_tt", "malformed").code);
	}

	@Test
	public void loginHeaderSignsIn() throws Exception {
		// The plus sign is URL-encoded so the form does not read it as a space.
		call("/uas/server?e=changePwd", "account=admin1&password=123456&newpassword=" + URLEncoder.encode("Abc+1234", "UTF-8"));
		String flat = GlobalConf.getFlattening().flat("admin1", "Abc+1234", "");
		assertTrue(get("/client/", "uas_login", flat).body.contains("\"account\":\"admin1\""));
	}

	static String ticket(String account) throws Exception {
		call("/uas/server?e=login", "account=" + account + "&password=" + STRONG);
		// Cookies are cleared after the sso redirect, so only the ticket in the returned URL
		// identifies the user.
		Res r = get("/uas/server?e=sso&url=" + base + "/uas/manager/");
		Web.cookies.getCookieStore().removeAll();
		return r.location;
	}

	@Test
	public void localFilterOnManagerPages() throws Exception {
		Res r = get("/uas/manager/");
		assertEquals(403, r.code);
		assertTrue(r.body.contains("not login yet!"));
		r = get(ticket("admin"));
		assertEquals(base + "/uas/manager/", r.location);
		assertEquals(200, get(r.location).code);
		assertEquals(403, get(ticket("guest")).code);
	}
}

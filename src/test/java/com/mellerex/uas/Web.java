/*
 * start must run before any call with a relative path, since it sets base, and it fills the data
 * source again through FillData each time it runs. Its CookieManager becomes the JVM-wide default
 * handler, so every request resends the cookies that earlier responses set, and tests clear its
 * store to sign out.
 */
package com.mellerex.uas;

import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.testdata.FillData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The server as the README starts it: the real web.xml in embedded Jetty on a seeded in-memory
 * H2, optionally with the example client beside it, and an HTTP client that keeps cookies.
 */
public class Web {
	/**
	 * Scheme, host and the port actually bound, without a trailing slash.
	 */
	public static String base;
	public static CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public static void start(boolean withClient) throws Exception {
		CookieHandler.setDefault(cookies);
		FillData fd = new FillData();
		fd.setDataSource(GlobalConf.getDataSource());
		fd.initAll();
		// Port 0 lets the OS pick a free port, which is read back from the first connector after
		// start.
		Server server = new Server(0);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		WebAppContext uas = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web app share the test's classes and their static
		// state, such as GlobalConf.
		uas.setParentLoaderPriority(true);
		contexts.addHandler(uas);
		server.setHandler(contexts);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		if (withClient) {
			// its own copy of the classes; serverUrl pointed at this server's port
			WebAppContext client = new WebAppContext("examples/sso-client", "/client");
			client.setExtraClasspath("target/classes");
			// The override descriptor only adds the serverUrl init parameter of the sso filter,
			// pointing it at this server's /uas/server.
			File override = File.createTempFile("sso-client", ".xml");
			override.deleteOnExit();
			Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><filter><filter-name>sso</filter-name>"
					+ "<init-param><param-name>serverUrl</param-name><param-value>" + base + "/uas/server</param-value></init-param></filter></web-app>")
					.getBytes(StandardCharsets.UTF_8));
			client.addOverrideDescriptor(override.getPath());
			contexts.addHandler(client);
			client.start();
		}
	}

	/**
	 * One request, redirects not followed; a POST when form is given.
	 */
	public static Res call(String url, String form, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
		c.setInstanceFollowRedirects(false);
		// Headers come as name, value pairs; an odd count fails with an index error.
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		Res r = new Res();
		r.code = c.getResponseCode();
		r.location = c.getHeaderField("Location");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Status 400 and up reads the error stream, which may be null, leaving the body empty.
		try (InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0;)
				bos.write(b, 0, n);
		}
		r.body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		return r;
	}

	/**
	 * Replaces the weak demo password 123456 of the account by STRONG.
	 */
	public static void strong(String account) throws Exception {
		// Sends the old demo password with the new one; the response is not checked.
		call("/uas/server?e=changePwd", "account=" + account + "&password=123456&newpassword=" + STRONG);
	}

	public static final String STRONG = "Abc12345";

	public static Res get(String url, String... headers) throws Exception {
		return call(url, null, headers);
	}

	public static class Res {
		public int code;
		public String location;
		public String body;
	}
}

/*
 * Holds the state of one request: the target URL plus an optional body and its content type.
 * postForm and post both fill the body through body(), and asString then opens the connection. It
 * sends POST when a body has been set and GET otherwise, and reads the reply as UTF-8. I/O
 * failures surface as UncheckedIOException.
 */
package com.mellerex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small fluent HTTP client: new HTTP().url(u).postForm(bean).asString().
 */
public class HTTP {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private String url;
	private byte[] body;
	private String contentType;

	public HTTP url(String url) {
		this.url = url;
		return this;
	}

	/** POSTs a Map's entries or a bean's properties form-encoded; null values are left out. */
	public HTTP postForm(Object o) {
		// A Map keeps its own entry order; a bean's properties come from JsonString.getters, so
		// they are in name order.
		Map<Object, Object> params = new LinkedHashMap<Object, Object>();
		if (o instanceof Map) {
			params.putAll((Map<?, ?>) o);
		} else if (o != null) {
			for (Map.Entry<String, Method> e : JsonString.getters(o.getClass()).entrySet())
				params.put(e.getKey(), JsonString.get(o, e.getValue()));
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<Object, Object> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are form-encoded in UTF-8, so "a b" becomes "a+b"; a value that
				// is not a string is sent as its String.valueOf text.
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return body(sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** POSTs o as JSON. */
	public HTTP post(Object o) {
		// JsonString serializes the whole object graph; null becomes the literal body "null".
		return body(JsonString.asJsonString(o), "application/json; charset=UTF-8");
	}

	private HTTP body(String s, String type) {
		// The body is kept after asString, so calling asString again on the same instance sends
		// the same POST again.
		body = s.getBytes(UTF8);
		contentType = type;
		return this;
	}

	/** Sends the request (GET when nothing is posted) and returns the response body. */
	public String asString() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			// A null body means neither postForm nor post was called, and the connection stays at
			// its default method, GET.
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// A status of 400 or more reads the error stream, so the error body is returned as a
			// string rather than thrown.
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			// getErrorStream may give null when the server sent no body; that case returns an
			// empty string.
			if (in == null)
				return "";
			StringBuilder sb = new StringBuilder();
			Reader r = new InputStreamReader(in, UTF8);
			try {
				char[] buf = new char[4096];
				for (int n; (n = r.read(buf)) > 0;)
					sb.append(buf, 0, n);
			} finally {
				r.close();
			}
			return sb.toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			// The connection is disconnected in every case, whether the call succeeds or throws.
			if (con != null)
				con.disconnect();
		}
	}
}

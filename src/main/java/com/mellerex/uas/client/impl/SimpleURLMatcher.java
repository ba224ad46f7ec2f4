/*
 * Matches request paths against a pattern compiled from an optional context prefix plus the url. A
 * regex url is compiled as given. Otherwise "**" becomes ".*" (any depth), "*" becomes "[^/]*"
 * (one segment), and every other character is quoted literally. The whole path must match.
 */
package com.mellerex.uas.client.impl;

import com.mellerex.uas.client.api.URLMatcher;

import java.util.regex.Pattern;

/**
 * 路径匹配：<code>**</code>匹配其后的任意路径，<code>*</code>匹配一段，其余精确匹配。
 */
public class SimpleURLMatcher implements URLMatcher {
	private String url;
	private boolean regex;
	private Pattern pattern;

	public SimpleURLMatcher(String url) {
		this(null, url, false);
	}

	/**
	 * @param regex 为true时url本身即正则表达式
	 */
	public SimpleURLMatcher(String context, String url, boolean regex) {
		this.url = url;
		this.regex = regex;
		setContext(context);
	}

	@Override
	public boolean matcher(String path) {
		if (path == null)
			return false;
		return pattern.matcher(path).matches();
	}

	@Override
	public void setContext(String context) {
		String full = ((context == null ? "" : context) + url).replaceAll("/+", "/");
		if (regex) {
			pattern = Pattern.compile(full);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < full.length(); i++) {
			char c = full.charAt(i);
			// A pair of asterisks is taken first, so "***" becomes ".*" followed by "[^/]*".
			if (c == '*' && i + 1 < full.length() && full.charAt(i + 1) == '*') {
				sb.append(".*");
				i++;
			} else if (c == '*') {
				sb.append("[^/]*");
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		pattern = Pattern.compile(sb.toString());
	}
}

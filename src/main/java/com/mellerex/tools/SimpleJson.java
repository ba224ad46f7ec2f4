/*
 * Parses JSON by recursive descent over a single string. The fields s and pos are a cursor shared
 * by every private method, and each method advances pos past what it consumes. fromString resets
 * the cursor, value dispatches on the first character, and object and array call value for their
 * members. A parse is stored in root only if the whole input is consumed. Instances are not safe
 * to share between threads while parsing.
 */
package com.mellerex.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses the JSON the server writes, also with unquoted keys and single-quoted strings. Objects
 * become LinkedHashMap, arrays ArrayList, null null, and numbers and booleans their text.
 */
public class SimpleJson {
	/**
	 * Accepts "-1", "1.", ".5" and "2e10", but rejects a leading "+" and a bare "-".
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	private String s;
	private int pos;
	/**
	 * This holds the result of the last successful parse; a failed parse leaves the previous root
	 * in place.
	 */
	private Object root;

	public SimpleJson() {
	}

	/** Parses str; malformed input throws IllegalArgumentException. */
	public void fromString(String str) {
		// The cursor is reset so that one instance can parse several strings in turn.
		s = str;
		pos = 0;
		Object v = value();
		skipSpace();
		// Anything left after the first value is rejected, so "1 2" fails at position 2.
		if (pos < s.length())
			throw error("unexpected text");
		root = v;
	}

	public Object getRoot() {
		return root;
	}

	private Object value() {
		skipSpace();
		if (pos >= s.length())
			throw error("unexpected end");
		char c = s.charAt(pos);
		if (c == '{')
			return object();
		if (c == '[')
			return array();
		if (c == '"' || c == '\'')
			return string();
		// When the next character cannot start a word, such as ':' or ']', word returns an empty
		// string, which falls through to the "bad value ''" error.
		String t = word();
		if (t.equals("null"))
			return null;
		// Literals come back as their source text, so 1.50 stays "1.50" and true stays "true";
		// callers convert them.
		if (t.equals("true") || t.equals("false") || NUMBER.matcher(t).matches())
			return t;
		throw error("bad value '" + t + "'");
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// This skips the '{' that value saw; the same pattern skips '[' in array.
		pos++;
		if (next() == '}') {
			pos++;
			return m;
		}
		while (true) {
			char c = next();
			// Keys may be quoted with either quote character or bare, so {a:1} parses the same as
			// {"a":1}.
			String k = c == '"' || c == '\'' ? string() : word();
			if (k.length() == 0)
				throw error("missing key");
			if (next() != ':')
				throw error("expected ':'");
			pos++;
			// A repeated key overwrites the earlier value but keeps its first position in the
			// LinkedHashMap.
			m.put(k, value());
			c = next();
			// The separator is consumed before it is checked, so a bad character is reported at
			// the position after it.
			pos++;
			if (c == '}')
				return m;
			if (c != ',')
				throw error("expected ',' or '}'");
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		pos++;
		if (next() == ']') {
			pos++;
			return l;
		}
		while (true) {
			// A trailing comma fails here: in "[1,]" the value after ',' reads ']' as an empty
			// word and throws "bad value ''".
			l.add(value());
			char c = next();
			pos++;
			if (c == ']')
				return l;
			if (c != ',')
				throw error("expected ',' or ']'");
		}
	}

	private String string() {
		// The opening quote, single or double, is the only character that closes the string, so
		// 'say "hi"' needs no escapes.
		char q = s.charAt(pos++);
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= s.length())
				throw error("unterminated string");
			char c = s.charAt(pos++);
			if (c == q)
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= s.length())
				throw error("unterminated string");
			c = s.charAt(pos++);
			switch (c) {
			case '"': case '\'': case '\\': case '/': sb.append(c); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > s.length())
					throw error("bad \\u escape");
				try {
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("bad \\u escape");
				}
				pos += 4;
				break;
			default:
				throw error("bad escape \\" + c);
			}
		}
	}

	/** An unquoted key or literal: letters, digits and _ $ - + . */
	private String word() {
		// Stops at the first character outside the word set without consuming it, leaving pos on
		// that character for the caller.
		int b = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (!Character.isLetterOrDigit(c) && "_$-+.".indexOf(c) < 0)
				break;
			pos++;
		}
		return s.substring(b, pos);
	}

	/** Skips white space and returns the next char, failing at the end. */
	private char next() {
		skipSpace();
		if (pos >= s.length())
			throw error("unexpected end");
		return s.charAt(pos);
	}

	private void skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	/**
	 * The message carries the cursor position where the parser stopped, to locate the failure in
	 * the input.
	 */
	private IllegalArgumentException error(String msg) {
		return new IllegalArgumentException(msg + " at " + pos);
	}
}

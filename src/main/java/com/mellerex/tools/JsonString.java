/*
 * Serializes an object graph to JSON text by recursive dispatch on the runtime type: null, numbers
 * and booleans as literals, and text as quoted strings. Maps become objects, collections and
 * arrays become arrays, and anything else becomes a bean object built from its getters. getters
 * and get are public, so HTTP and Alias use the same property discovery.
 */
package com.mellerex.tools;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes maps, collections, arrays, scalars and beans as JSON.
 */
public class JsonString {
	/** JSON of o; exclude names properties left out of a top-level bean. */
	public static String asJsonString(Object o, String... exclude) {
		StringBuilder sb = new StringBuilder();
		// A null varargs array leaves exclude null, and nothing is skipped.
		write(sb, o, exclude == null ? null : Arrays.asList(exclude));
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o, List<String> exclude) {
		// Numbers and booleans go out through toString, so 1.5 is written as 1.5 and null as null.
		if (o == null || o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof CharSequence || o instanceof Character) {
			// A Character is written as a one-character JSON string, not as its numeric code.
			quote(sb, o.toString());
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				first = comma(sb, first);
				// Map keys of any type become strings through String.valueOf, so an Integer key 7
				// becomes "7".
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				// Nested values get a null exclude list, so excluded names apply only to
				// properties of a top-level bean.
				write(sb, e.getValue(), null);
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				first = comma(sb, first);
				write(sb, v, null);
			}
			sb.append(']');
		} else if (o.getClass().isArray()) {
			sb.append('[');
			for (int i = 0, n = Array.getLength(o); i < n; i++) {
				// Here the first flag comes from the index, so the return value of comma is not
				// needed.
				comma(sb, i == 0);
				write(sb, Array.get(o, i), null);
			}
			sb.append(']');
		} else {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Method> e : getters(o.getClass()).entrySet()) {
				if (exclude != null && exclude.contains(e.getKey()))
					continue;
				first = comma(sb, first);
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, get(o, e.getValue()), null);
			}
			sb.append('}');
		}
	}

	/**
	 * Writes a separator before every element except the first and returns false, so that the
	 * caller's first flag becomes false after one use.
	 */
	private static boolean comma(StringBuilder sb, boolean first) {
		if (!first)
			sb.append(',');
		return false;
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Public no-arg getters getX and boolean isX (not getClass) by property name, X with its
	 * first char lower-cased, in name order.
	 */
	public static Map<String, Method> getters(Class<?> c) {
		// A TreeMap gives the sorted property order that the JSON output and form encoding follow.
		Map<String, Method> m = new TreeMap<String, Method>();
		for (Method md : c.getMethods()) {
			String n = md.getName();
			Class<?> r = md.getReturnType();
			// Methods with parameters, static methods and void methods are dropped, and getClass
			// is dropped as well, which keeps "class" out of every bean.
			if (md.getParameterTypes().length > 0 || Modifier.isStatic(md.getModifiers()) || r == void.class
					|| n.equals("getClass"))
				continue;
			String p;
			// A bare "get" or "is" has no property name and is skipped. isX counts only when it
			// returns boolean or Boolean, so isEmpty returning int is ignored.
			if (n.startsWith("get") && n.length() > 3)
				p = n.substring(3);
			else if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class))
				p = n.substring(2);
			else
				continue;
			// Only the first character is lower-cased: getAppKey gives "appKey", isActive gives
			// "active", and getURL gives "uRL".
			m.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), md);
		}
		return m;
	}

	/** Calls a getter, also one declared public in a non-public class. */
	public static Object get(Object o, Method m) {
		try {
			// A public method declared in a non-public class cannot be invoked reflectively
			// without setAccessible, so that case is opened first.
			if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
				m.setAccessible(true);
			return m.invoke(o);
		} catch (Exception e) {
			// Any reflection failure, including an exception thrown by the getter itself, is
			// wrapped together with the getter and class names.
			throw new IllegalStateException("cannot read " + m.getName() + " of " + o.getClass().getName(), e);
		}
	}
}

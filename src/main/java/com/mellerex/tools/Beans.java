/*
 * Builds a bean from a map by calling its one-argument public setters, matching each setter to a
 * map key without regard to case and converting the value to the setter's parameter type. String,
 * int, long and boolean parameters, and their wrappers, are converted. Any other type is set only
 * when the value is already an instance of it. Keys without a setter and setters without a key are
 * ignored.
 */
package com.mellerex.tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Beans {
	/**
	 * A new c filled through its public setters setX from the map value whose key equals the
	 * property name ignoring case, converted to the setter's type.
	 */
	public static Object getBean(Map<?, ?> map, Class<?> c) throws Exception {
		Object bean = c.getConstructor().newInstance();
		// Keys are lower-cased once so that a setter name can be looked up directly; when two keys
		// differ only in case, the one met later in the source map's iteration wins.
		Map<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet())
			values.put(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT), e.getValue());
		for (Method m : c.getMethods()) {
			String n = m.getName();
			// Only instance setters with a non-empty property name and exactly one parameter
			// qualify, so a bare "set" method or a two-argument setter is skipped.
			if (!n.startsWith("set") || n.length() == 3 || m.getParameterTypes().length != 1
					|| Modifier.isStatic(m.getModifiers()))
				continue;
			String key = n.substring(3).toLowerCase(Locale.ROOT);
			if (!values.containsKey(key))
				continue;
			Class<?> t = m.getParameterTypes()[0];
			Object v = values.get(key);
			// Because && binds tighter than ||, an empty string counts as missing only for
			// non-String targets. For example, "" into setCount(int) is skipped and leaves 0, ""
			// into an Integer setter sets null, and "" into a String setter sets "".
			if (v == null || "".equals(v) && t != String.class) {
				if (t.isPrimitive())
					continue;
				v = null;
			} else if (t == String.class) {
				v = String.valueOf(v);
			} else if (t == int.class || t == Integer.class) {
				// Text goes through BigDecimal so that "12.7" becomes 12 (truncated) and " 3 "
				// becomes 3; text that is not numeric throws NumberFormatException out of getBean.
				v = v instanceof Number ? ((Number) v).intValue() : new BigDecimal(v.toString().trim()).intValue();
			} else if (t == long.class || t == Long.class) {
				v = v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
			} else if (t == boolean.class || t == Boolean.class) {
				v = toBoolean(v);
			} else if (!t.isInstance(v)) {
				continue;
			}
			if (!Modifier.isPublic(c.getModifiers()))
				m.setAccessible(true);
			m.invoke(bean, v);
		}
		return bean;
	}

	/**
	 * "true" and "false" are matched ignoring case; other text must be numeric, where "2" gives
	 * true and "0" gives false, and something like "yes" throws NumberFormatException.
	 */
	private static boolean toBoolean(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		String s = v.toString().trim();
		if ("true".equalsIgnoreCase(s))
			return true;
		if ("false".equalsIgnoreCase(s))
			return false;
		return new BigDecimal(s).signum() != 0;
	}
}

package com.mellerex.tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class Alias {
	/** Property name to column name for each bean property: appKey -> app_key. */
	public static Map<String, String> getAlias(Class<?> c) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String p : JsonString.getters(c).keySet()) {
			StringBuilder sb = new StringBuilder();
			for (char ch : p.toCharArray()) {
				if (Character.isUpperCase(ch))
					sb.append('_').append(Character.toLowerCase(ch));
				else
					sb.append(ch);
			}
			m.put(p, sb.toString());
		}
		return m;
	}
}

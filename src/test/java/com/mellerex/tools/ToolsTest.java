/*
 * Checks the small JSON reader and writer, the @-joined token format and the LRU cache with
 * per-entry lifetimes.
 */
package com.mellerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellerex.khala.utils.LRUCache;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class ToolsTest {
	/**
	 * Runs one SimpleJson over the text and returns its root value.
	 */
	private static Object parse(String s) {
		SimpleJson sj = new SimpleJson();
		sj.fromString(s);
		return sj.getRoot();
	}

	@Test
	public void parsesWhatTheServerWrites() {
		// Keys may be bare or single-quoted, and numbers and booleans come back as their source
		// text, not as Number or Boolean.
		Map<?, ?> m = (Map<?, ?>) parse("{code:-1,msg:\"a\\\"b\\u4e2d\"}");
		assertEquals("-1", m.get("code"));
		assertEquals("a\"b\u4e2d", m.get("msg"));
		m = (Map<?, ?>) parse(" {'a' : [1.5e3, true, {\"b\": false}, []], c: null} ");
		assertEquals(Arrays.asList("1.5e3", "true", map("b", "false"), Arrays.asList()), m.get("a"));
		assertEquals(true, m.containsKey("c"));
		assertNull(m.get("c"));
	}

	@Test
	public void jsonRoundTrip() {
		Map<String, Object> m = map("list", Arrays.asList("x", "y"));
		m.put("map", map("k", "v"));
		m.put("str", "say \"hi\"\n\\");
		m.put("none", null);
		assertEquals(m, parse(JsonString.asJsonString(m)));
	}

	@Test
	public void tokensKeepEmptyFields() {
		// Null serializes as an empty field, and a trailing empty field survives deserialization,
		// giving four fields here.
		assertEquals(Arrays.asList("a", "", "b", ""), Arrays.asList(Tokens.deserialization("a@@b@")));
		assertEquals("a@@b@", Tokens.serialization("a", null, "b", ""));
	}

	@Test
	public void cacheEvictsLeastRecentlyUsedAndExpires() throws InterruptedException {
		LRUCache<String, String> c = new LRUCache<String, String>(2);
		c.put("a", "1");
		c.put("b", "2");
		// Reading a makes it the most recent entry, so adding c to the two-entry cache evicts b
		// instead.
		c.get("a");
		c.put("c", "3");
		assertNull(c.get("b"));
		assertEquals("1", c.get("a"));
		c.put("t", "4", 200);
		assertEquals("4", c.get("t"));
		Thread.sleep(300);
		assertNull(c.get("t"));
	}

	private static Map<String, Object> map(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k, v);
		return m;
	}
}

/*
 * Runs developer main methods reflectively and checks that their console output matches expected
 * line patterns.
 */
package com.mellerex.uas;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.Test;

public class MainsTest {
	/**
	 * TK matches five @-separated fields, N a run of digits, and T and F the printed booleans.
	 */
	private static final String TK = "([^@]*@){4}[^@]*", N = "\\d+", T = "true", F = "false";

	/** Runs the main of com.mellerex.uas.name and matches each printed line to a pattern. */
	private static void check(String name, String... expect) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Output is captured as UTF-8, and System.out is restored in finally even when main
		// throws.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			Class.forName("com.mellerex.uas." + name).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(old);
		}
		// Output is trimmed and split on either line ending; the line count must equal the pattern
		// count, and each line must match its pattern in full.
		String[] out = b.toString("UTF-8").trim().split("\r?\n");
		String m = name + " printed " + Arrays.toString(out);
		assertEquals(m, expect.length, out.length);
		for (int i = 0; i < out.length; i++)
			assertTrue(m, out[i].matches(expect[i]));
	}

	@Test
	public void developerMains() throws Exception {
		check("server.impl.DefaultAuth", TK, T);
		check("server.impl.TerminalAuth", TK, T);
		check("server.impl.DefaultFlatting", "root", "123456", "ooooo");
		check("server.impl.HMACPasswder", TK, T, F, "3", N);
		check("server.impl.HashPasswder", TK, T, F, "3", N);
		check("server.impl.Pbkdf2Passwder", TK, T, F, "3");
		check("server.impl.TerminalHashPasswder", N, "e304(@[^@]*){4}");
		check("client.impl.TerminalHashPasswder", N, "e304(@[^@]*){4}");
		check("acu.impl.WeakPasswordCheckerImpl", T, F, T, T, T, F);
		check("acu.impl.FileBinLog", N);
		check("client.filter.UASLocalFilter", T);
		check("conf.Test", "/sdf/df/fdfd/dfdfd/dfd");
		check("auth.DefaultAuth", "123123(@[^@]*){3}", T);
	}
}

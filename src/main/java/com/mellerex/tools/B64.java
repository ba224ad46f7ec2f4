package com.mellerex.tools;

import java.util.Base64;

public class B64 {
	/** Standard Base64 with padding. */
	public static String encode(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}
}

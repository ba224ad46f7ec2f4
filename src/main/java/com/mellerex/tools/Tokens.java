package com.mellerex.tools;

import java.security.SecureRandom;

/**
 * Tickets are fields joined with '@', e.g. owner@uid@expire@hash.
 */
public class Tokens {
	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Joins the fields with '@'; a null field is written empty. */
	public static String serialization(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sb.append('@');
			if (fields[i] != null)
				sb.append(fields[i]);
		}
		return sb.toString();
	}

	/** Splits on '@' keeping empty fields, trailing ones too; null gives no fields. */
	public static String[] deserialization(String token) {
		if (token == null)
			return new String[0];
		return token.split("@", -1);
	}

	/** len random letters and digits. */
	public static String randomString(int len) {
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = CHARS[RANDOM.nextInt(CHARS.length)];
		return new String(c);
	}
}

/*
 * Lower-case hex encoding, two characters per byte, so the byte -1 becomes "ff".
 */
package com.mellerex.tools;

public class Bytes {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex of the bytes. */
	public static String toHexString(byte[] b) {
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			c[i * 2] = HEX[(b[i] >> 4) & 0xf];
			c[i * 2 + 1] = HEX[b[i] & 0xf];
		}
		return new String(c);
	}
}

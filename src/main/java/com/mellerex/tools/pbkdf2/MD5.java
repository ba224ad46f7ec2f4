/*
 * MD5 Hash with a 64-byte block; getHash returns a new unshared instance.
 */
package com.mellerex.tools.pbkdf2;

public class MD5 extends MessageDigestHash {
	public MD5() {
		super("MD5");
	}

	public int blockSize() {
		return 64;
	}

	public Hash getHash() {
		return new MD5();
	}
}

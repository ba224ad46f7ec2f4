/*
 * SHA-1 Hash with a 64-byte block; getHash returns a new unshared instance.
 */
package com.mellerex.tools.pbkdf2;

public class Sha1 extends MessageDigestHash {
	public Sha1() {
		super("SHA-1");
	}

	public int blockSize() {
		return 64;
	}

	public Hash getHash() {
		return new Sha1();
	}
}

/*
 * SHA-512 Hash with a 128-byte block; getHash returns a new unshared instance.
 */
package com.mellerex.tools.pbkdf2;

public class Sha512 extends MessageDigestHash {
	public Sha512() {
		super("SHA-512");
	}

	public int blockSize() {
		return 128;
	}

	public Hash getHash() {
		return new Sha512();
	}
}

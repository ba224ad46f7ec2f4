/*
 * SHA-256 Hash with a 64-byte block; getHash returns a new unshared instance.
 */
package com.mellerex.tools.pbkdf2;

public class Sha256 extends MessageDigestHash {
	public Sha256() {
		super("SHA-256");
	}

	public int blockSize() {
		return 64;
	}

	public Hash getHash() {
		return new Sha256();
	}
}

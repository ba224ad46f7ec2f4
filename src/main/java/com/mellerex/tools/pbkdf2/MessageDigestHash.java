package com.mellerex.tools.pbkdf2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash over a JDK MessageDigest; subclasses name the algorithm and its block size.
 */
abstract class MessageDigestHash implements Hash {
	private final MessageDigest md;

	protected MessageDigestHash(String algorithm) {
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(byte[] content) {
		md.update(content);
	}

	public void write(byte content) {
		md.update(content);
	}

	public void write(byte[] content, int off, int len) {
		md.update(content, off, len);
	}

	public void reset() {
		md.reset();
	}

	/** Writes b (when not null) and returns the digest, which resets this hash. */
	public byte[] sum(byte[] b) {
		if (b != null)
			md.update(b);
		return md.digest();
	}

	public int size() {
		return md.getDigestLength();
	}
}

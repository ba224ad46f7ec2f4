/*
 * HMAC over the Hash interface: keys longer than the block size are hashed first, and the key is
 * zero-padded to the block size. Separate inner and outer Hash instances are taken from getHash.
 * The String form concatenates the data, hashes with UTF-8 bytes and returns hex; PBKDF2 calls the
 * byte form directly.
 */
package com.mellerex.tools.pbkdf2;

import com.mellerex.tools.Bytes;

import java.nio.charset.Charset;

/**
 * HMAC (RFC 2104) built on any Hash.
 */
public class HMAC {
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** HMAC of the concatenated data under key, as lower-case hex. */
	public static String hmac(String key, Hash hash, String... data) {
		StringBuilder sb = new StringBuilder();
		for (String s : data)
			sb.append(s);
		// The data pieces are joined without a separator, so ("ab","c") and ("abc") give the same
		// MAC.
		return Bytes.toHexString(hmac(key.getBytes(UTF8), hash, sb.toString().getBytes(UTF8)));
	}

	public static byte[] hmac(byte[] key, Hash hash, byte[] data) {
		int bs = hash.blockSize();
		// A key longer than the block size, such as 100 bytes for SHA-256 with its 64-byte block,
		// is replaced by its digest before padding.
		if (key.length > bs)
			key = hash.getHash().sum(key);
		byte[] ipad = new byte[bs];
		byte[] opad = new byte[bs];
		for (int i = 0; i < bs; i++) {
			byte k = i < key.length ? key[i] : 0;
			// 0x36 and 0x5c are the inner and outer pad bytes of RFC 2104, XORed with the key;
			// positions past the key use 0.
			ipad[i] = (byte) (k ^ 0x36);
			opad[i] = (byte) (k ^ 0x5c);
		}
		// Each step takes a fresh instance from getHash, so the hash passed in is never fed and
		// can be reused.
		Hash inner = hash.getHash();
		inner.write(ipad);
		byte[] ih = inner.sum(data);
		Hash outer = hash.getHash();
		outer.write(opad);
		return outer.sum(ih);
	}
}

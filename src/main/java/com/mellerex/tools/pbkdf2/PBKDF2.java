/*
 * Derives size bytes by PBKDF2: for each block index from 1 it chains iterations HMACs and XORs
 * their outputs. The blocks are concatenated and truncated to size, and the result is returned as
 * hex twice size characters long.
 */
package com.mellerex.tools.pbkdf2;

import com.mellerex.tools.Bytes;

/**
 * PBKDF2 (RFC 8018) with HMAC over the given Hash.
 */
public class PBKDF2 {
	/** size bytes derived from password and salt, as lower-case hex. */
	public static String pbkdf2(String password, String salt, int iterations, int size, Hash hash) {
		byte[] p = password.getBytes(HMAC.UTF8);
		byte[] s = salt.getBytes(HMAC.UTF8);
		byte[] out = new byte[size];
		int hLen = hash.size();
		// The number of blocks is the ceiling of size over hLen: with size 40 and SHA-256 (hLen
		// 32), blocks 1 and 2 run, and block 2 contributes only 8 bytes.
		for (int block = 1, off = 0; off < size; block++, off += hLen) {
			byte[] in = new byte[s.length + 4];
			System.arraycopy(s, 0, in, 0, s.length);
			// The block index is appended to the salt as a 4-byte big-endian integer, so block 1
			// adds 00 00 00 01.
			in[s.length] = (byte) (block >>> 24);
			in[s.length + 1] = (byte) (block >>> 16);
			in[s.length + 2] = (byte) (block >>> 8);
			in[s.length + 3] = (byte) block;
			byte[] u = HMAC.hmac(p, hash, in);
			byte[] t = u.clone();
			// With iterations of 1 or less the loop is skipped and the block is just the first
			// HMAC.
			for (int i = 1; i < iterations; i++) {
				u = HMAC.hmac(p, hash, u);
				for (int j = 0; j < t.length; j++)
					t[j] ^= u[j];
			}
			System.arraycopy(t, 0, out, off, Math.min(hLen, size - off));
		}
		return Bytes.toHexString(out);
	}
}

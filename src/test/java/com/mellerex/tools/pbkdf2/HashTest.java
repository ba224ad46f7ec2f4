/*
 * Checks the hash classes, HMAC and PBKDF2 against fixed expected hex outputs.
 */
package com.mellerex.tools.pbkdf2;

import static org.junit.Assert.assertEquals;

import com.mellerex.tools.Bytes;
import java.util.Arrays;
import org.junit.Test;

public class HashTest {
	/**
	 * Hex-encodes the digest of the three ASCII bytes of abc under the given hash.
	 */
	private static String hex(Hash h) {
		return Bytes.toHexString(h.getHash().sum("abc".getBytes()));
	}

	@Test
	public void digestsOfAbc() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new MD5()));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1()));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new Sha256()));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hex(new Sha512()));
	}

	@Test
	public void hmacRfc4231() {
		// The string form takes the key, the hash and then the message, given here as two pieces.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				HMAC.hmac("Jefe", new Sha256(), "what do ya want ", "for nothing?"));
		// case 6: 131 bytes of 0xaa, not a UTF-8 string, so through the byte form
		byte[] k = new byte[131];
		Arrays.fill(k, (byte) 0xaa);
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
				Bytes.toHexString(HMAC.hmac(k, new Sha256(),
						"Test Using Larger Than Block-Size Key - Hash Key First".getBytes())));
	}

	@Test
	public void pbkdf2Rfc6070() {
		// Arguments are password, salt, iteration count and output length in bytes: 20 bytes give
		// the 40 hex digits expected.
		assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", PBKDF2.pbkdf2("password", "salt", 1, 20, new Sha1()));
		assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", PBKDF2.pbkdf2("password", "salt", 4096, 20, new Sha1()));
	}
}

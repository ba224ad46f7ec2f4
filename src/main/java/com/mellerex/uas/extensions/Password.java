/*
 * Encodes a password with a salt through PBKDF2 over SHA-256, with 1000 iterations and an output
 * size of 32.
 */
package com.mellerex.uas.extensions;

import com.mellerex.tools.pbkdf2.PBKDF2;
import com.mellerex.tools.pbkdf2.Sha256;

/**
 * 密码编码：PBKDF2-SHA256
 */
public class Password {
	private static final int ITERATIONS = 1000;
	private static final int SIZE = 32;

	public String encode(String pwd, String salt) {
		return PBKDF2.pbkdf2(pwd, salt, ITERATIONS, SIZE, new Sha256());
	}
}

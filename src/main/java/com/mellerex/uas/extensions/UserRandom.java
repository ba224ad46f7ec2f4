/*
 * Returns Tokens.randomString(16) for any user; the user argument is not read.
 */
package com.mellerex.uas.extensions;

import com.mellerex.tools.Tokens;
import com.mellerex.uas.server.api.User;

/**
 * 每次加载用户时给出的随机串
 */
public class UserRandom {

	public String random(User user) {
		return Tokens.randomString(16);
	}
}

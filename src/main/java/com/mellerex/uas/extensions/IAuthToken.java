/*
 * Lets a pluggable token type claim a token and load its user.
 */
package com.mellerex.uas.extensions;

import com.mellerex.uas.server.api.User;

/**
 * 其他形式的票据
 */
public interface IAuthToken {

	boolean accpet(String token);

	User loadUserByToken(String token);

}

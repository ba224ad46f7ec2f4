/*
 * Authentication operations: app credential check, key hashing, and issuing, reading and verifying
 * tokens.
 */
package com.mellerex.uas.auth;

public interface IAuth {

	boolean auth(String app_id, String app_secret, String sign, String timestamp, String key);

	String hash(String key);

	String getAppId(String token);

	String genToken(String hash, String app_id);

	boolean checkToken(String token, String key);

}

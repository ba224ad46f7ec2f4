/*
 * Sink for audit records of replays, token and login failures, logins and blocks; each method
 * receives the client IP, device id, token and user.
 */
package com.mellerex.uas.acu.api;

public interface BinLog {

	// 记录重入日志
	void reentry(String ip, String devId, String token, String user);

	// 记录token失败
	void tokenFail(String ip, String devId, String token, String user,
			int errorType);

	// 记录登录失败
	void loginFail(String ip, String devId, String token, String user);

	void logoned(String ip, String devId, String token, String account,
			int type);

	void block(String ip, String devId, String token, String user, int type);

}

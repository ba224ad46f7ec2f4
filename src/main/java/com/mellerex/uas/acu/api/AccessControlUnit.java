/*
 * Contract for throttling and auditing authentication: record failures per token, account or IP,
 * ask whether a client or user is blocked, detect replayed tokens, log successful logins and
 * assign device ids.
 */
package com.mellerex.uas.acu.api;

public interface AccessControlUnit {

	/**
	 * Error type codes passed as the type argument to fail; FileBinLog writes the numeric value
	 * into its records, so the values must not change.
	 */
	public static final int ERROR_DEV = 0;
	public static final int ERROR_SIG = 1;
	public static final int ERROR_EXP = 2;
	public static final int ERROR_BADFORMAT = 3;
	public static final int ERROR_LOGIN = 4;
	public static final int ERROR_ST = 5;
	public static final int ERROR_TT = 6;

	public static final int ERROR_BLOCK_USER = 7;
	public static final int ERROR_BLOCK_IP = 8;

	public static final int ERROR_VAILED_CODE = 9;

	public static final int ERROR_OTHER = 10;

	boolean blockClient(String ip);

	void fail(String token, String ip, String devId, int type);

	void failLogin(String account, String ip, String devId);

	boolean reentry(String token, String ip, String devId);

	boolean blockUser(String user, String ip, String devId);

	void logoned(String account, String devId, String ip, String token, int type);

	String deviceId(String deviceinfo);


}

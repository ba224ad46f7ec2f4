/*
 * Result of a token check, holding the token, its owner, remote IP, protocol and expire value,
 * plus an error code and a validity flag. The int fields default to 0 and the flag to false, so a
 * freshly built ticket reads as not valid until setVaild(true) is called.
 */
package com.mellerex.uas.server.api;

public class Ticket {
	private String token;
	private String owner;
	private String remoteIp;
	private String protocol;
	private int expire;
	private int errorCode;
	private boolean vaild;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isVaild() {
		return vaild;
	}

	public void setVaild(boolean vaild) {
		this.vaild = vaild;
	}

}

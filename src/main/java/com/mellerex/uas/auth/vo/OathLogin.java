/*
 * Bean for an app login request. Its underscore property names stay as they are:
 * JsonString.getters lists getApp_id as "app_id", and Beans.getBean fills setApp_id from a key
 * "app_id".
 */
package com.mellerex.uas.auth.vo;

public class OathLogin {
	private String app_id;
	private String app_secret;
	private String timestamp;
	private String sign;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}

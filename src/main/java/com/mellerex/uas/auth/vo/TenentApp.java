/*
 * Bean for a tenant application record. Alias.getAlias maps its camel-case properties to column
 * names, so appKey becomes app_key. Beans.getBean fills it from a map by case-insensitive property
 * name. When id is null or "", its setter is skipped, so id stays 0. A text id such as "12" is
 * parsed into the int.
 */
package com.mellerex.uas.auth.vo;

public class TenentApp {
	private int id;
	private String name;
	private String appKey;
	private String secret;
	private String contact;
	private String phone;
	private String mail;
	private String expires;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

}

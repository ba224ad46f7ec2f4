/*
 * Serializable user profile of plain properties, with roles as a String array and extra values in
 * an open map. JsonString writes it as a JSON object with keys in name order, the roles as a JSON
 * array and addition as a nested object. It is filled by Beans.getBean, which converts each map
 * value to the setter's parameter type.
 */
package com.mellerex.uas.client.api;

import java.io.Serializable;
import java.util.Map;

/**
 * 客户端看到的用户，保存在会话中
 */
public class User implements Serializable {
	private String id;
	private String account;
	private String name;
	private String title;
	private String cellphone;
	private String mail;
	private String orgId;
	private String org;
	private String deptId;
	private String gender;
	private String avatar;
	private String src;
	private String position;
	private String qq;
	private String birthdate;
	/**
	 * status, level and area are Integer, not int, so Beans.getBean sets them to null from a null
	 * or empty value instead of skipping the setter. Text such as "3" is parsed through BigDecimal
	 * into 3.
	 */
	private Integer status;
	private Integer level;
	private Integer area;
	private String hash;
	/**
	 * Beans.getBean sets an array only from a value that is already a String[]; a parsed JSON list
	 * is an ArrayList and is skipped.
	 */
	private String[] roles;
	/**
	 * Set only from a value that is already a Map, such as a LinkedHashMap from SimpleJson; its
	 * values are written back out as JSON by JsonString.
	 */
	private Map<String, Object> addition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getArea() {
		return area;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * The stored array itself is returned, so changes by the caller show in this user.
	 */
	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public Map<String, Object> getAddition() {
		return addition;
	}

	public void setAddition(Map<String, Object> addition) {
		this.addition = addition;
	}

}

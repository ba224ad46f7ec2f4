/*
 * Plain bean for an organization record, with string id, name, code, mask and parent id pid, plus
 * an int level that defaults to 0. The accessors store and return values without checks.
 */
package com.mellerex.uas.manager.api;

public class Org {
	private String id;
	private String name;
	private String code;
	private String mask;
	private String pid;
	private int level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}

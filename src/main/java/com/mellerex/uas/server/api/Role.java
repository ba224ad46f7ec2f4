/*
 * Serializable bean for a role, with string id, owning app, code and name, each null until set;
 * RoleManagerImp reads and writes it against uas_role.
 */
package com.mellerex.uas.server.api;

import java.io.Serializable;

public class Role implements Serializable {
	private String id;
	private String app;
	private String code;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

/*
 * Reads roles from and adds roles to the uas_role table through fresh builders from DBBase,
 * mapping the rows to Role.
 */
package com.mellerex.uas.manager.impl;

import com.mellerex.uas.server.api.Role;

import java.util.List;

public class RoleManagerImp {

	DBBase db = new DBBase();

	public Role byCode(String code, String app) {
		return db.getQuery().query("select * from uas_role where code=? and app=?").clazz(Role.class).param(code, app).findOne();
	}

	public Role add(Role role) {
		// insert fills a null id with a random UUID string, which idValue returns and the role
		// then receives.
		String id = (String) db.getExecuter().pojo(role).table("uas_role").id("id").insert().idValue();
		role.setId(id);
		return role;
	}

	public List<Role> listAll(String app) {
		return db.getQuery().query("select * from uas_role where app=?").clazz(Role.class).param(app).list();
	}
}

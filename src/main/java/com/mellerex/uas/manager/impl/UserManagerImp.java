/*
 * Changes a user's password in uas_user and refreshes the shared user cache with the reloaded row.
 */
package com.mellerex.uas.manager.impl;

import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.server.api.User;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

public class UserManagerImp {

	DBBase db = new DBBase();

	/**
	 * 以新盐设置密码，并刷新缓存中的用户
	 */
	public boolean changePwd(String id, String newPassword) {
		// Each change gets a new random salt, saved with the encoded value in the same update.
		String salt = UUID.randomUUID().toString();
		String code = Glue.getPassword().encode(newPassword, salt);
		try {
			db.getExecuter().execute("update uas_user set passwd=?,salt=?,passwd_changed_on=? where id=?", code, salt,
					new Timestamp(System.currentTimeMillis()), id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// The row is reloaded after the update; the method returns true only if a user with this
		// id exists, and a missing user caches nothing.
		User u = db.getQuery().query("select * from uas_user where id=?").clazz(User.class).param(id).findOne();
		Glue.getUserCache().cache(u);
		return u != null;
	}
}

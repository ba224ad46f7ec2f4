/*
 * Finds users through the Glue user cache first and the uas_user table second, and passes each
 * database result to the cache.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.jdbc.impl.SQLQuery;
import com.mellerex.uas.server.api.User;
import com.mellerex.uas.server.api.UserProvider;

import javax.sql.DataSource;

public class JDBCUserProvider  implements UserProvider{
	/**
	 * The data source is read from GlobalConf on every call, so a replaced data source is picked
	 * up without rebuilding this object.
	 */
	SQLQuery query=new SQLQuery(){
		@Override
		public DataSource getDataSource() {
			return GlobalConf.getDataSource();
		}
	};
/**
 * 根据帐号，邮箱，手机查询用户
 */
	@Override
	public User findByAccount(String account) {
		// The identifier is tried as an account, then a mail, then a phone against the cache. The
		// database is tried in the order account, cellphone, mail.
		User u=Glue.getUserCache().byAccount(account);
		if(u==null){
			u=Glue.getUserCache().byMail(account);
		}
		if(u==null){
			u=Glue.getUserCache().byPhone(account);
		}
		if(u==null){
			u=query.query("select * from uas_user where account=?").clazz(User.class).param(account).findOne();
			// A row is treated as missing when the result is null or has no id.
			if(u==null || u.getId()==null){
				u=query.query("select * from uas_user where cellphone=?").clazz(User.class).param(account).findOne();
			}
			if(u==null || u.getId()==null){
				u=query.query("select * from uas_user where mail=?").clazz(User.class).param(account).findOne();
			}
			// Whatever the last query returned, possibly null or without an id, goes to the cache
			// and back to the caller.
			Glue.getUserCache().cache(u);
		}
		return u;
	}
	/**
	 * 根据ID查用户
	 */
	@Override
	public User findByID(String id) {
		User u=Glue.getUserCache().byId(id);
		if(u==null){
			u= query.query("select * from uas_user where id=?").clazz(User.class).param(id).findOne();
			Glue.getUserCache().cache(u);
		}
		return u;
	}
	/**
	 * 根据电子邮件查用户
	 */
	@Override
	public User findByEmail(String mail) {
		User u=Glue.getUserCache().byMail(mail);
		if(u!=null) return u;
		u=query.query("select * from uas_user where mail=?").clazz(User.class).param(mail).findOne();
		Glue.getUserCache().cache(u);
		return u;
	}
	/**
	 * 根据手机号码查用户
	 */
	@Override
	public User findByPhone(String phone) {
		// Unlike the other lookups, this one always queries the database and only then caches the
		// result.
		User u= query.query("select * from uas_user where cellphone=?").clazz(User.class).param(phone).findOne();
		Glue.getUserCache().cache(u);
		return u;
	}

}

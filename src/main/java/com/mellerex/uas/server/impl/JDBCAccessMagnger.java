/*
 * Loads an app's access entries together with the codes of the roles allowed on each. The query
 * returns one row per access-role pair, and those rows are folded into one Access with a roles
 * list, cached per app. getRole reads a user's roles for an app directly from the database.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.jdbc.impl.SQLQuery;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.AccessMagnger;
import com.mellerex.uas.server.api.Role;

import java.util.ArrayList;
import java.util.List;

public class JDBCAccessMagnger implements AccessMagnger {

	@Override
	public List<Access> getAccess(String app) {
		 // A cache hit returns the cached list itself.
		 List<Access> acc=Glue.getMenuCache().get(app);
		if(acc!=null) return acc; 
		SQLQuery query=new SQLQuery();
		query.setDataSource(GlobalConf.getDataSource());
		// The mode column is the access's own mode when above 1, otherwise the mode from the role
		// link. Ordering by a.id keeps rows of one access adjacent, which the folding loop depends
		// on.
		String sql="select a.id,a.url,a.type,a.name,a.code,a.pathMask,a.pid,a.level,case when a.mode>1 then a.mode else ar.mode end as mode,r.code as tmp from uas_access a left join uas_access_role ar on a.id=ar.aid left join uas_role r on ar.rid =r.id  where a.app=?  order by a.id, a.mode";
		List<Access> list=query.query(sql)
						.clazz(Access.class)
						.param(app)
						.list();
		List<Access> nlist=new ArrayList<>();
		Access lasta=null;
		
		if(list!=null){
			for(Access a:list){
				// Folding relies on Access.equals matching rows of the same access. Merged rows
				// add only their role code, and every other field comes from the first row.
				if(a.equals(lasta)){
					//如果和上次相同,则增加到roles
						lasta.getRoles().add(a.getTmp());
				}else{
					List<String> roles=new ArrayList<>();
					roles.add(a.getTmp());
					a.setRoles(roles);
					nlist.add(a);
					lasta=a;
				}
			}
			// Only a non-null result is cached, so a null query result is fetched again on the
			// next call.
			Glue.getMenuCache().put(app, nlist);
			return nlist;
		}else{
			return null;
		}
	}

	@Override
	public List<Role> getRole(String user, String app) {
		// A null app is treated as "default".
		if(app==null) app="default";
		SQLQuery query=new SQLQuery();
		query.setDataSource(GlobalConf.getDataSource());
		return query.query("select r.* from uas_user_role ur left join uas_role r on ur.rid=r.id where r.app=? and ur.uid=?")
		.clazz(Role.class).param(app,user).list();
	}
	

}

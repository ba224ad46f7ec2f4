/*
 * Stores tenant application records in the uas_tenent_app table through a DBBase helper, using its
 * executer for writes and its query builder for reads. Each call passes the TenentApp alias set so
 * that columns map to the object's properties. The listing builds its WHERE clause from whichever
 * filters are non-blank and writes the row and page totals back into the caller's Page.
 */
package com.mellerex.uas.auth.service.impl;

import com.mellerex.tools.Alias;
import com.mellerex.uas.auth.service.ITenetAppService;
import com.mellerex.uas.auth.vo.TenentApp;
import com.mellerex.uas.jdbc.api.IQuery;
import com.mellerex.uas.manager.api.Page;
import com.mellerex.uas.manager.impl.DBBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TenentAppServiceImp implements ITenetAppService {
	
	DBBase db = new DBBase();

	@Override
	public TenentApp add(TenentApp app) {
		// The generated id comes back as a Long and is narrowed to int for the object; the same
		// instance that was passed in is returned.
		Long id = (Long) db.getExecuter().pojo(app).alias(Alias.getAlias(TenentApp.class)).table("uas_tenent_app").generatedKey("id").insert().idValue();
		app.setId(id.intValue());
		return app;
	}

	@Override
	public boolean update(TenentApp app) {
		// Rows are matched on the id column, so the object must already carry its id.
		return db.getExecuter().pojo(app).alias(Alias.getAlias(TenentApp.class)).table("uas_tenent_app").id("id").update();
	}

	@Override
	public TenentApp findById(String id) {
		return db.getQuery().query("select * from uas_tenent_app where id=?").clazz(TenentApp.class).alias(Alias.getAlias(TenentApp.class)).param(id).findOne();
	}

	
	@Override
	public List<TenentApp> list(String name, String appKey, String phone,String contact, String mail, Page page)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("select * from uas_tenent_app ");
		List<Object> plist = new ArrayList<Object>();
		// Each filter that is present adds exactly one parameter, so an empty plist means no
		// clause has been written yet and the next one opens with where. For example, name "ab"
		// and appKey "k" give "where (name like ? ) and (app_key = ? )" with the parameters %ab%
		// and k. Blank or whitespace-only filters are skipped.
		if (!empty(name))
		{
			if (plist.size() == 0)
			{
				sql.append(" where ");
			}
			else
			{
				sql.append(" and ");
			}
			sql.append("(name like ? )");
			plist.add("%" + name + "%");
		}
		if (!empty(appKey))
		{
			if (plist.size() == 0)
			{
				sql.append(" where ");
			}
			else
			{
				sql.append(" and ");
			}
			sql.append("(app_key = ? )");
			plist.add(appKey);
		}
		if (!empty(phone))
		{
			if (plist.size() == 0)
			{
				sql.append(" where ");
			}
			else
			{
				sql.append(" and ");
			}
			sql.append("(phone like ? )");
			plist.add("%" + phone + "%");
		}
		if (!empty(mail))
		{
			if (plist.size() == 0)
			{
				sql.append(" where ");
			}
			else
			{
				sql.append(" and ");
			}
			sql.append("(mail like ? )");
			plist.add("%" + mail + "%");
		}
		if (!empty(contact))
		{
			if (plist.size() == 0)
			{
				sql.append(" where ");
			}
			else
			{
				sql.append(" and ");
			}
			sql.append("(contact like ? )");
			plist.add("%" + contact + "%");
		}
		sql.append(" order by id desc");
		// rows() and pages() are read only after list() has run the paged query, and page must not
		// be null.
		IQuery q = db.getQuery().query(sql.toString());
		List<TenentApp> ulist = q.clazz(TenentApp.class).alias(Alias.getAlias(TenentApp.class)).param(plist.toArray()).page(page.getPage(), page.getPageSize()).list();
		page.setRows(q.rows());
		page.setTotalPage(q.pages());
		return ulist;
	
	}
	
	

	@Override
	public boolean del(String id) {
		try {
			// Returns true whenever no SQLException is thrown, even if no row had that id.
			db.getExecuter().execute("delete from uas_tenent_app where id=?", id);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean empty(String str) {
		return (str == null || str.trim().length() == 0);
	}

	@Override
	public TenentApp findByAppId(String id) {
		return db.getQuery().query("select * from uas_tenent_app where app_key=?").clazz(TenentApp.class).alias(Alias.getAlias(TenentApp.class)).param(id).findOne();
	}

}

/*
 * Tests the SQL query builder, the SQL executer and the tenant app service against one database
 * seeded by FillData before any test runs. seed() must run first, because both shared static
 * helpers get their data source there. All tests read the same seeded rows, so fixed counts such
 * as 4 users and 16 positions hold only while the other tests delete what they insert. Query
 * results come back as beans when clazz is given, and as maps with upper-case column keys when it
 * is not.
 */
package com.mellerex.uas.jdbc.impl;

import static org.junit.Assert.*;

import com.mellerex.uas.auth.service.impl.TenentAppServiceImp;
import com.mellerex.uas.auth.vo.TenentApp;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.jdbc.api.IQuery;
import com.mellerex.uas.manager.api.Page;
import com.mellerex.uas.manager.api.Position;
import com.mellerex.uas.server.api.User;
import com.mellerex.uas.testdata.FillData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

public class SQLTest {
	private static final SQLQuery q = new SQLQuery();
	private static final SQLExecuter exe = new SQLExecuter();

	/**
	 * Runs once per class. It fills the tables before the helpers get their data source.
	 */
	@BeforeClass
	public static void seed() {
		FillData fd = new FillData();
		fd.setDataSource(GlobalConf.getDataSource());
		fd.initAll();
		q.setDataSource(GlobalConf.getDataSource());
		exe.setDataSource(GlobalConf.getDataSource());
	}

	@Test
	public void queries() {
		List<User> users = q.query("select * from uas_user order by id").clazz(User.class).list();
		assertEquals(4, users.size());
		assertEquals("admin", users.get(0).getAccount());
		assertEquals("11", users.get(0).getOrgId());
		assertEquals("张无忌", users.get(0).getName());
		// The alias acc comes back as key ACC, so map keys are upper-cased labels, not the written
		// ones.
		Map<?, ?> row = q.query("select id, account as acc from uas_user where id=?").param("2").findOne();
		assertEquals("guest", row.get("ACC"));
		assertEquals("2", row.get("ID"));
		assertNull(q.query("select * from uas_user where id=?").param("9").findOne());
		// page(2, 3) asks for the second page of three rows: 16 positions give ceil(16/3) = 6
		// pages, and row one is the fourth code in order.
		IQuery p = q.query("select * from uas_position order by code").page(2, 3);
		List<Map<?, ?>> rows = p.list();
		assertEquals(3, rows.size());
		assertEquals("11", rows.get(0).get("CODE"));
		assertEquals(16, p.rows());
		assertEquals(6, p.pages());
	}

	@Test
	public void insertAndUpdateFromBeans() throws SQLException {
		Position po = new Position();
		po.setName("n1");
		po.setCode("c1");
		// insert fills the id column with a generated 36-character key, which idValue returns.
		String id = (String) exe.pojo(po).table("uas_position").id("id").insert().idValue();
		assertEquals(36, id.length());
		// The fresh bean carries only id and name, and the code is still c1 afterwards, so null
		// fields are left out of the update.
		po = new Position();
		po.setId(id);
		po.setName("n2");
		assertTrue(exe.pojo(po).table("uas_position").id("id").update());
		Position got = q.query("select * from uas_position where id=?").clazz(Position.class).param(id).findOne();
		assertEquals("n2", got.getName());
		assertEquals("c1", got.getCode());
		po.setId("missing");
		// update reports false when no row has that id, rather than throwing.
		assertFalse(exe.pojo(po).table("uas_position").id("id").update());
		// tryExecute absorbs the failure, while execute raises SQLException for the same
		// statement.
		exe.tryExecute("delete from no_such_table");
		try {
			exe.execute("delete from no_such_table");
			fail();
		} catch (SQLException expected) {
		}
		exe.execute("delete from uas_position where id=?", id);
		assertNull(q.query("select * from uas_position where id=?").param(id).findOne());
	}

	@Test
	public void tenentApps() {
		TenentAppServiceImp s = new TenentAppServiceImp();
		TenentApp demo = s.findByAppId("demo-app");
		assertEquals("demo-secret", demo.getSecret());
		TenentApp a = new TenentApp();
		a.setName("t1");
		a.setAppKey("k1");
		a.setPhone("13900000000");
		s.add(a);
		// The new id is larger than the seeded one, so ids are assigned in ascending order.
		assertTrue(a.getId() > demo.getId());
		a.setSecret("s1");
		assertTrue(s.update(a));
		TenentApp b = s.findById("" + a.getId());
		assertEquals("k1", b.getAppKey());
		assertEquals("s1", b.getSecret());
		Page p = new Page();
		p.setPage(1);
		p.setPageSize(1);
		// With one row per page, the "139" phone filter leaves only the new app, hence one page.
		List<TenentApp> l = s.list(null, null, "139", null, null, p);
		assertEquals(1, l.size());
		assertEquals("k1", l.get(0).getAppKey());
		assertEquals(1, p.getTotalPage());
		// An empty string filters nothing: both apps count (2 rows, 2 pages), with the newer app
		// first.
		l = s.list("", null, null, null, null, p);
		assertEquals("k1", l.get(0).getAppKey());
		assertEquals(2, p.getRows());
		assertEquals(2, p.getTotalPage());
		// Filling all five filters still finds the seeded demo app.
		assertEquals(demo.getId(), s.list("演示", "demo-app", "138", "张", "example", p).get(0).getId());
		assertTrue(s.del("" + a.getId()));
		assertNull(s.findById("" + a.getId()));
	}
}

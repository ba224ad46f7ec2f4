/*
 * Rebuilds the test schema and seed rows in the database from GlobalConf. Each fill method follows
 * the same steps: drop the table, create it, insert rows with SQLExecuter, then read the table
 * back with SQLQuery and print it. The rows refer to each other by fixed string ids. uas_user_role
 * points at user and role ids, uas_access_role points at role and access ids, and user orgid
 * values match org ids set in fillOrg. Because of this, initAll runs the fills in an order where
 * each join finds its tables.
 */
package com.mellerex.uas.testdata;

import com.mellerex.tools.Alias;
import com.mellerex.uas.auth.vo.TenentApp;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.extensions.Password;
import com.mellerex.uas.jdbc.impl.SQLExecuter;
import com.mellerex.uas.jdbc.impl.SQLQuery;
import com.mellerex.uas.manager.api.Org;
import com.mellerex.uas.manager.api.Position;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.User;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

/**
 *         用于填充测试用数据
 * */
public class FillData {
	private DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static void main(String[] args) {
		FillData fd = new FillData();
		// The data source must be set before initAll, because every fill method builds its
		// executer and query from this field.
		fd.setDataSource(GlobalConf.getDataSource());
		fd.initAll();
	}

	/**
	 * 初始化所有测试数据
	 */
	public void initAll() {
		// Both fillUserRole and fillRoleAccess print joins over tables made earlier, so user and
		// role must come before user-role, and role and access must come before role-access.
		fillUser();
		fillRole();
		fillUserRole();
		fillAccess();
		fillRoleAccess();
		fillOrg();
		fillPosition();
		fillTenentApp();
	}

	public void fillUser() {
		// The password is encoded once with one random salt, and all four rows store the same code
		// and salt. Every seeded account therefore logs in with 123456, and a new salt is drawn on
		// each run.
		String salt = UUID.randomUUID().toString();
		String pwd = "123456";
		Password p = Glue.getPassword();
		String code = p.encode(pwd, salt);
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		// Dropping first lets a rerun start from an empty table instead of failing on create or
		// duplicate ids.
		exe.tryExecute("drop table  uas_user");
		String sql_create = "create table uas_user (id varchar(36), name varchar(30),"
				+ "account varchar(30),title varchar(10),"
				+ "cellphone varchar(15),mail varchar(30),orgid varchar(36),gender varchar(10),avatar varchar(120),src varchar(5),"
				+ "passwd varchar(150),salt varchar(100),position varchar(32),status Integer,"
				+ "level Integer,area Integer,qq varchar(20), birthdate varchar(16),"
				+ "deptId varchar(36),mask varchar(225),mustChangePasswd Integer, passwd_changed_on DATETIME,PRIMARY KEY (id))";
		exe.tryExecute(sql_create);

		String sql_insert = "insert into uas_user(id,name,account,title,orgId,cellphone,passwd,salt) values(?, ?,?,?,?,?,?,?)";

		// The orgId values "11" and "12" are the ids fillOrg fixes for the general department and
		// the marketing department.
		exe.tryExecute(sql_insert, "0", "张无忌", "admin", "管理员", "11", "13888888888", code, salt);
		exe.tryExecute(sql_insert, "1", "杨过", "admin1", "管理员", "11", "13777777777", code, salt);
		exe.tryExecute(sql_insert, "2", "张三", "guest", "攻城师", "12", "13666666666", code, salt);
		exe.tryExecute(sql_insert, "3", "谢迅", "guest2", "攻城师", "12", "13555555555", code, salt);

		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<User> list = query.query("select * from uas_user").clazz(User.class).list();
		System.out.println("=============添加如下用户=================");
		for (User u : list) {
			System.out.println(u.getId() + "\t" + u.getName() + "(" + u.getAccount() + ")\t" + u.getTitle() + "\t"
					+ u.getOrgId());

		}

	}

	/**
	 * 预设3个角色
	 * <ul>
	 * <li>code='admin' name='管理员'</li>
	 * <li>code='normal' name='普通用户'</li>
	 * <li>code='deny' name='禁止用户'</li>
	 * </ul>
	 */
	public void fillRole() {
		// Role ids 0, 1 and 2 are the rid values used by fillUserRole and fillRoleAccess.
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_role");
		String sql_create = "create table uas_role (id varchar(36),app varchar(50), name varchar(30)," + "code varchar(30),orgid varchar(36), PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String sql_insert = "insert into uas_role(id,code,name,app) values(?, ?,?,?)";
		exe.tryExecute(sql_insert, "0", "admin", "管理员", "default");
		exe.tryExecute(sql_insert, "1", "normal", "普通用户", "default");
		exe.tryExecute(sql_insert, "2", "deny", "禁止用户", "default");

		System.out.println("=============添加如下角色=================");

		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<Role> list = query.query("select * from uas_role").clazz(Role.class).list();
		for (Role u : list) {
			System.out.println(u.getId() + "\t" + u.getName() + "\t" + u.getCode());
		}
	}

	public void fillUserRole() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_user_role");
		String sql_create = "create table uas_user_role (id varchar(36), uid varchar(36),rid varchar(36), PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String sql_insert = "insert into uas_user_role(id,uid,rid) values(?, ?,?)";
		// Values are id, uid, rid. User 0 gets role 0, users 1 and 2 get role 1, and user 3 gets
		// role 2.
		exe.tryExecute(sql_insert, "0", "0", "0");
		exe.tryExecute(sql_insert, "1", "1", "1");
		exe.tryExecute(sql_insert, "2", "2", "1");
		exe.tryExecute(sql_insert, "3", "3", "2");
		System.out.println("=============为如下用户添加角色=================");
		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		// The role name is aliased to title so it lands in User.getTitle. The left joins keep a
		// user with no role row, who would print a null title.
		List<User> list = query
				.query("select u.id,u.name,u.account,r.name as title from uas_user u left join uas_user_role ur on u.id=ur.uid left join uas_role r on ur.rid=r.id")
				.clazz(User.class).list();
		for (User u : list) {
			System.out.println(u.getId() + "\t" + u.getName() + "(" + u.getAccount() + ")\t" + u.getTitle());
		}
	}

	/**
	 * <ul>
	 * <li>app 多系统支持使用到</li>
	 * <li>name 为显示名称</li>
	 * <li>url 为相对地址，例如：/admin/**</li>
	 * <li>type 类型，如：url、menu</li>
	 * <li>level: 此处均为0</li>
	 * </ul>
	 */
	public void fillAccess() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_access");
		String sql_create = "create table uas_access (id varchar(36),app varchar(50),name varchar(36), url varchar(120),type varchar(10),"
				+ "code varchar(36),pathMask varchar(36),pid varchar(36),level Integer,mode Integer,module varchar(36), PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String sql_insert = "insert into uas_access (id,app,name,url,type,code,pathMask,level,mode) values(?,?,?,?,?,?,?,?,?)";
		// The ids are not in order. Rows 0, 4, 5, 7 and 8 are static URL patterns with mode 2,
		// rows 1 and 2 are menus with path masks 01 and 02, and rows 3 and 6 share mask 03. Only
		// ids 1, 2 and 3 are referenced by fillRoleAccess, and pid and module stay null.
		exe.tryExecute(sql_insert, "0", "default", "静态资源", "/static/**", "url", "static", "", 0, 2);
		exe.tryExecute(sql_insert, "4", "default", "主页", "/css/**", "url", "static", "", 0, 2);
		exe.tryExecute(sql_insert, "5", "default", "主页", "/js/**", "url", "static", "", 0, 2);
		exe.tryExecute(sql_insert, "7", "default", "主页", "/lib/**", "url", "static", "", 0, 2);
		exe.tryExecute(sql_insert, "8", "default", "主页", "/images/**", "url", "static", "", 0, 2);
		exe.tryExecute(sql_insert, "1", "default", "管理模块", "/admin/**", "menu", "static", "01", 0, 0);
		exe.tryExecute(sql_insert, "2", "default", "订单模块", "/order/**", "menu", "static", "02", 0, 0);
		exe.tryExecute(sql_insert, "3", "default", "门户模块", "/", "url", "menu", "03", 0, 3);
		exe.tryExecute(sql_insert, "6", "default", "门户模块", "/index", "url", "menu", "03", 0, 3);

		System.out.println("=============添加如下资源=================");

		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<Access> list = query.query("select * from uas_access").clazz(Access.class).list();
		for (Access u : list) {
			System.out.println(u.getId() + "\t" + u.getName() + "\t" + u.getUrl() + "\t" + u.getMode());
		}
	}

	/**
	 * 为角色添加资源权限，mode为1表示禁止访问，其他表示允许访问.
	 */
	public void fillRoleAccess() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		// Only this drop uses "if exists"; the other fill methods issue a plain drop.
		exe.tryExecute("drop table if exists uas_access_role");
		String sql_create = "create table uas_access_role (id varchar(36),rid varchar(36),aid varchar(36),mode Integer,  PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String sql_insert = "insert into uas_access_role (id,rid,aid,mode) values(?, ?,?,?)";
		// 管理员：管理、订单、门户模块
		exe.tryExecute(sql_insert, "0", "0", "1", 0);
		exe.tryExecute(sql_insert, "1", "0", "2", 0);
		exe.tryExecute(sql_insert, "2", "0", "3", 0);

		// 普通用户：订单、门户模块
		exe.tryExecute(sql_insert, "3", "1", "2", 0);
		exe.tryExecute(sql_insert, "4", "1", "3", 0);

		// 禁止用户：订单模块允许，门户模块禁止
		exe.tryExecute(sql_insert, "5", "2", "2", 0);
		exe.tryExecute(sql_insert, "6", "2", "3", 1);

		System.out.println("=============添加如关联=================");
		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<Map> list = query.query("select * from uas_access_role").list();
		for (Map u : list) {
			// Map keys are read in upper case, so this depends on the database reporting column
			// labels in upper case.
			System.out.println(u.get("ID") + "\t" + u.get("RID") + "\t" + u.get("AID") + "\t" + u.get("MODE"));
		}
		list = query
				.query("select a.name,a.url,r.name as role,ar.mode from uas_access_role ar left join uas_role r on ar.rid=r.id left join uas_access a on ar.aid =a.id")
				.list();
		for (Map u : list) {
			// Concatenating with "" turns a numeric or null MODE into text. Only "1" prints as
			// denied, and a null prints as allowed.
			System.out.println(u.get("ROLE") + "角色\t" + (("" + u.get("MODE")).equals("1") ? "禁止访问" : "允许访问") + "\t" + u.get("NAME") + "\t(" + u.get("URL") + ")");
		}
	}

	/**
	 * <ul>
	 * <li>id 唯一即可</li>
	 * <li>name 为显示名称</li>
	 * <li>mask: 为上级mask与组织代码的拼接，例如：root:marketting</li>
	 * <li>level：0为根节点</li>
	 * </ul>
	 */
	public void fillOrg() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_org");
		String sql_create = "create table uas_org (id varchar(36),name varchar(36),code varchar(36),mask varchar(100), pid varchar(36),level Integer, active Integer, PRIMARY KEY (id))";
		exe.tryExecute(sql_create);

		Org root = new Org();
		root.setCode("root");
		root.setLevel(0);
		root.setName("某某公司");
		root.setMask("root");
		// The root is inserted without an id, and idValue returns the generated one. Storing it
		// back on root is required before appendOrg, which copies parent.getId() into each child's
		// pid.
		String id = (String) exe.pojo(root).table("uas_org").id("id").insert().idValue();
		root.setId(id);

		Org o1 = new Org();
		o1.setCode("universual");
		o1.setName("综合管理部");
		// The fixed id "11" is the orgId given to users 0 and 1 in fillUser; o11 sets no id, so it
		// takes a generated one.
		o1.setId("11");
		appendOrg(exe, o1, root);

		Org o11 = new Org();
		o11.setCode("ceooffice");
		o11.setName("总经办");
		appendOrg(exe, o11, root);

		Org o12 = new Org();
		o12.setCode("marketting");
		o12.setName("市场部");
		o12.setId("12");
		appendOrg(exe, o12, root);

		System.out.println("=============添加如机构=================");
		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<Org> olist = query.query("select * from uas_org").clazz(Org.class).list();
		for (Org o : olist) {
			System.out.println(o.getId() + "\t" + o.getName() + "\t" + o.getMask());
		}

	}

	/**
	 * The parent must already carry its id and mask. The mask is the parent's mask plus ":" plus
	 * the child's code, for example "root" and "ceooffice" give "root:ceooffice". Level and active
	 * are left unset on children.
	 */
	private void appendOrg(SQLExecuter exe, Org org, Org parent) {
		org.setPid(parent.getId());
		org.setMask(parent.getMask() + ":" + org.getCode());
		exe.pojo(org).table("uas_org").id("id").insert();
	}

	public void fillPosition() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_position");
		String sql_create = "create table uas_position (id varchar(36),name varchar(36),code varchar(36),  PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String[] positions = new String[] { "未定岗", "产品经理", "项目经理", "技术经理", "系统运营", "平台架构开发", "移动应用开发", "C++开发", "JAVA开发",
				"UI", "测试", "需求分析", "未定岗", "IOS开发", "算法", "需求分析" };
		// Each position's code is its array index as text, from "0" to "15". Names at indexes 0
		// and 12 and at 11 and 15 repeat, so code is what tells those rows apart; ids are
		// generated by insert.
		for (int i = 0; i < positions.length; i++) {
			Position po = new Position();
			po.setName(positions[i]);
			po.setCode("" + i);
			exe.pojo(po).table("uas_position").id("id").insert();
		}
		System.out.println("=============岗位=================");
		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		List<Position> olist = query.query("select * from uas_position").clazz(Position.class).list();
		for (Position o : olist) {
			System.out.println(o.getId() + "\t" + o.getName() + "\t" + o.getCode());
		}
	}

	/**
	 * 租户应用，app_key即app_id，secret用于签名
	 */
	public void fillTenentApp() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(dataSource);
		exe.tryExecute("drop table  uas_tenent_app");
		// The id is an auto-increment column, so the insert below lists every column except id.
		String sql_create = "create table uas_tenent_app (id BIGINT AUTO_INCREMENT,name varchar(50),app_key varchar(50),secret varchar(100),"
				+ "contact varchar(30),phone varchar(15),mail varchar(50),expires varchar(20), PRIMARY KEY (id))";
		exe.tryExecute(sql_create);
		String sql_insert = "insert into uas_tenent_app (name,app_key,secret,contact,phone,mail,expires) values(?,?,?,?,?,?,?)";
		exe.tryExecute(sql_insert, "演示应用", "demo-app", "demo-secret", "张无忌", "13888888888", "demo@example.com", "2099-12-31");

		System.out.println("=============租户应用=================");
		SQLQuery query = new SQLQuery();
		query.setDataSource(dataSource);
		// This is the only query here that adds an alias table when mapping rows. Its columns use
		// underscore names such as app_key, while the bean is read through getAppKey.
		List<TenentApp> alist = query.query("select * from uas_tenent_app").clazz(TenentApp.class).alias(Alias.getAlias(TenentApp.class)).list();
		for (TenentApp a : alist) {
			System.out.println(a.getId() + "\t" + a.getName() + "\t" + a.getAppKey() + "\t" + a.getExpires());
		}
	}
}

/*
 * Runs parameterized SQL on a DataSource and builds insert and update statements from an object's
 * non-null getter values. pojo() starts a new executer that shares the data source; alias, table,
 * id and generatedKey then configure it before insert() or update(). Column names are property
 * names, mapped through alias and upper-cased. insert() records the key for idValue(). Each
 * statement opens and closes its own connection.
 */
package com.mellerex.uas.jdbc.impl;

import com.mellerex.tools.JsonString;
import com.mellerex.tools.Log;
import com.mellerex.tools.Logger;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

/**
 * 执行SQL，以及按对象的属性插入、更新一行
 */
public class SQLExecuter {
	static Log log = Logger.getLogger(SQLExecuter.class);
	private DataSource dataSource;
	private Object pojo;
	private Map<String, String> alias;
	private String table;
	private String id;
	private String generatedKey;
	private Object idValue;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void execute(String sql, Object... params) throws SQLException {
		// Parameters bind by position starting at 1, and the connection and statement close even
		// when execution throws.
		try (Connection conn = dataSource.getConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			st.executeUpdate();
		}
	}

	/**
	 * 执行SQL，出错时只记日志
	 */
	public void tryExecute(String sql, Object... params) {
		try {
			execute(sql, params);
		} catch (SQLException e) {
			// Only the message is logged and the exception is swallowed, so callers cannot tell a
			// failure from a success.
			log.info("SQL failed: ", sql, " : ", e.getMessage());
		}
	}

	/**
	 * 以对象开始一次插入或更新
	 */
	public SQLExecuter pojo(Object pojo) {
		SQLExecuter exe = new SQLExecuter();
		exe.dataSource = dataSource;
		exe.pojo = pojo;
		return exe;
	}

	/**
	 * @param alias 属性名到列名
	 */
	public SQLExecuter alias(Map<String, String> alias) {
		this.alias = alias;
		return this;
	}

	public SQLExecuter table(String table) {
		this.table = table;
		return this;
	}

	/**
	 * 主键列，为空时插入一个新的UUID
	 */
	public SQLExecuter id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * 由数据库生成的主键列
	 */
	public SQLExecuter generatedKey(String generatedKey) {
		this.generatedKey = generatedKey;
		return this;
	}

	public Object idValue() {
		return idValue;
	}

	public SQLExecuter insert() {
		Map<String, Object> values = columns();
		// The generated key column is dropped so the database supplies it; map keys are
		// upper-case, hence toUpperCase.
		if (generatedKey != null)
			values.remove(generatedKey.toUpperCase());
		// A missing or null ID value gets a random UUID string, so an object with a null id is
		// inserted with a new UUID.
		if (id != null && values.get(id.toUpperCase()) == null)
			values.put(id.toUpperCase(), UUID.randomUUID().toString());
		// idValue holds the supplied or UUID value; a database-generated key read below replaces
		// it.
		if (id != null)
			idValue = values.get(id.toUpperCase());
		StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
		StringBuilder marks = new StringBuilder();
		// For example, values {ID, NAME} build insert into t (ID,NAME) values(?,?); an empty marks
		// string marks the first column.
		for (String column : values.keySet()) {
			sql.append(marks.length() == 0 ? "" : ",").append(column);
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		sql.append(") values(").append(marks).append(")");
		String[] keys = generatedKey == null ? new String[0] : new String[] { generatedKey };
		try (Connection conn = dataSource.getConnection(); PreparedStatement st = conn.prepareStatement(sql.toString(), keys)) {
			set(st, new ArrayList<Object>(values.values()));
			st.executeUpdate();
			if (generatedKey != null) {
				try (ResultSet rs = st.getGeneratedKeys()) {
					// The first generated key is read as a long, so idValue becomes a Long in this
					// case.
					if (rs.next())
						idValue = rs.getLong(1);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * 按主键列更新其余非空的列
	 * 
	 * @return 是否有行被更新
	 */
	public boolean update() {
		Map<String, Object> values = columns();
		// The key is removed first so it is not also set; id must be set, or toUpperCase throws
		// NullPointerException.
		Object key = values.remove(id.toUpperCase());
		StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
		boolean isFirst = true;
		for (String column : values.keySet()) {
			sql.append(isFirst ? "" : ",").append(column).append("=?");
			isFirst = false;
		}
		// Null properties are left out of the SET list, so update cannot clear a column to null.
		sql.append(" where ").append(id).append("=?");
		List<Object> params = new ArrayList<Object>(values.values());
		params.add(key);
		try (Connection conn = dataSource.getConnection(); PreparedStatement st = conn.prepareStatement(sql.toString())) {
			set(st, params);
			return st.executeUpdate() > 0;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private void set(PreparedStatement st, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++)
			st.setObject(i + 1, params.get(i));
	}

	/**
	 * 非空属性，键为大写的列名
	 */
	private Map<String, Object> columns() {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Method> e : JsonString.getters(pojo.getClass()).entrySet()) {
			// An alias replaces the property name only when it maps to a non-null column name.
			String column = alias == null || alias.get(e.getKey()) == null ? e.getKey() : alias.get(e.getKey());
			Object v = JsonString.get(pojo, e.getValue());
			if (v != null)
				values.put(column.toUpperCase(), v);
		}
		return values;
	}
}

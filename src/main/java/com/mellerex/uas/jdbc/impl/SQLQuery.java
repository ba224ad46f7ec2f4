/*
 * Implements IQuery over JDBC. query() on a shared instance returns a new SQLQuery that borrows
 * the parent's data source, and the chained calls set state on that new object only. list() runs
 * the SQL, counting and paging first when a size is set. It maps each row to a label-keyed map, or
 * to a bean when clazz is set.
 */
package com.mellerex.uas.jdbc.impl;

import com.mellerex.tools.Beans;
import com.mellerex.uas.jdbc.api.IQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 一个实例可被多个请求共用：query()返回新的查询，状态不留在共用的实例上
 */
public class SQLQuery implements IQuery {
	private DataSource dataSource;
	private SQLQuery source;
	private String sql;
	private Class<?> clazz;
	private Map<String, String> columns = new HashMap<String, String>();
	private Object[] params = new Object[0];
	private int page;
	private int size;
	private int rows;

	public DataSource getDataSource() {
		// A child made by query() reads the parent's data source at call time, so later changes to
		// the parent apply to it.
		return source == null ? dataSource : source.getDataSource();
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public IQuery query(String sql) {
		SQLQuery q = new SQLQuery();
		q.source = this;
		q.sql = sql;
		return q;
	}

	@Override
	public IQuery clazz(Class<?> clazz) {
		this.clazz = clazz;
		return this;
	}

	@Override
	public IQuery alias(Map<String, String> alias) {
		for (Map.Entry<String, String> e : alias.entrySet())
			columns.put(e.getValue().toUpperCase(), e.getKey());
		return this;
	}

	@Override
	public IQuery param(Object... params) {
		this.params = params == null ? new Object[0] : params;
		return this;
	}

	@Override
	public IQuery page(int page, int size) {
		// Pages below 1 are raised to 1, and a size of 0 or less turns paging off in list().
		this.page = Math.max(page, 1);
		this.size = size;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> list() {
		try (Connection conn = getDataSource().getConnection()) {
			if (size <= 0)
				return (List<T>) select(conn, sql, params, clazz);
			// Counts all matching rows by wrapping the SQL as a derived table with the same
			// parameters; rows is set only on this paged path.
			List<Map<String, Object>> count = select(conn, "select count(*) as c from (" + sql + ") t", params, null);
			rows = ((Number) count.get(0).get("C")).intValue();
			Object[] ps = Arrays.copyOf(params, params.length + 2);
			ps[params.length] = size;
			// For example, page 3 with size 10 appends limit 10 offset 20, bound after the query's
			// own parameters.
			ps[params.length + 1] = (page - 1) * size;
			return (List<T>) select(conn, sql + " limit ? offset ?", ps, clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public <T> T findOne() {
		List<T> list = list();
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int rows() {
		return rows;
	}

	@Override
	public int pages() {
		// Ceiling division: 25 rows at size 10 gives (25+9)/10 = 3; before a paged list() has run,
		// rows is 0, giving 0.
		return size <= 0 ? 1 : (rows + size - 1) / size;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List select(Connection conn, String sql, Object[] ps, Class<?> cls) throws SQLException {
		List list = new ArrayList();
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < ps.length; i++)
				st.setObject(i + 1, ps[i]);
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						String label = md.getColumnLabel(i);
						String prop = columns.get(label.toUpperCase());
						// Aliases apply only when a bean class is set; plain map rows keep the
						// driver's labels.
						row.put(cls != null && prop != null ? prop : label, rs.getObject(i));
					}
					list.add(cls == null ? row : toBean(row, cls));
				}
			}
		}
		return list;
	}

	private static Object toBean(Map<String, Object> row, Class<?> cls) {
		try {
			return Beans.getBean(row, cls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

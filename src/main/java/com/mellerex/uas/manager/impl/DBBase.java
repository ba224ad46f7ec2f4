/*
 * Hands out a fresh executer or query bound to the data source that GlobalConf returns at call
 * time, so each caller gets its own builder.
 */
package com.mellerex.uas.manager.impl;

import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.jdbc.api.IQuery;
import com.mellerex.uas.jdbc.impl.SQLExecuter;
import com.mellerex.uas.jdbc.impl.SQLQuery;

/**
 * 基于全局数据源的查询和执行
 */
public class DBBase {

	public SQLExecuter getExecuter() {
		SQLExecuter exe = new SQLExecuter();
		exe.setDataSource(GlobalConf.getDataSource());
		return exe;
	}

	public IQuery getQuery() {
		SQLQuery query = new SQLQuery();
		query.setDataSource(GlobalConf.getDataSource());
		return query;
	}
}

/*
 * Fluent query builder that sets SQL, an optional result class, aliases, parameters and paging,
 * then reads the rows or the page counts.
 */
package com.mellerex.uas.jdbc.api;

import java.util.List;
import java.util.Map;

/**
 * 链式查询：未指定clazz时每行为以列标签为键的Map
 */
public interface IQuery {

	IQuery query(String sql);

	IQuery clazz(Class<?> clazz);

	/**
	 * @param alias 属性名到列名
	 */
	IQuery alias(Map<String, String> alias);

	IQuery param(Object... params);

	/**
	 * @param page 从1开始
	 */
	IQuery page(int page, int size);

	<T> List<T> list();

	<T> T findOne();

	int rows();

	int pages();

}

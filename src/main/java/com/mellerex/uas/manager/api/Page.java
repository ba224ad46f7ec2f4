/*
 * Plain bean carrying paging numbers as ints that default to 0: the current page, page size, total
 * rows and total pages. Nothing here keeps them consistent.
 */
package com.mellerex.uas.manager.api;

public class Page {
	private int page;
	private int pageSize;
	private int rows;
	private int totalPage;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

}

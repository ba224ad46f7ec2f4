package com.mellerex.uas.client.filter;

import com.mellerex.uas.client.conf.Resource;
import com.mellerex.uas.client.impl.LocalUasClient;
import com.mellerex.uas.client.impl.SimpleURLMatcher;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UASLocalFilter extends SSOFilter {

	public UASLocalFilter() {
		setUasClient(new LocalUasClient());
	}

	@Override
	protected void handle401(HttpServletRequest req, HttpServletResponse resp) {
		String str403 = "not login yet!";
		try {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, str403);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handle403(HttpServletRequest req, HttpServletResponse resp) {

		String str403 = "You don't have permission to access this page";
		try {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, str403);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Runs after the parent's setup, so simple mode overrides any mode init parameter; because
		// the rule lists are static, each init call adds another copy of the rule.
		super.init(filterConfig);
		//使用simple模式，管理页面仅admin角色可访问
		new Resource().simpleMode().access("/uas/manager/**", "admin");
	}

	public static void main(String[] args) {

		SimpleURLMatcher sm = new SimpleURLMatcher("/uas/manager/**");
		System.out.println(sm.matcher("/uas/manager/finduer/sdfsdf/sdfsdf"));
	}

}

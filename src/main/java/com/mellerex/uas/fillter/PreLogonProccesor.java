/*
 * doLogon always returns true without touching the request, response, user or URL, so the login
 * continues.
 */
package com.mellerex.uas.fillter;

import com.mellerex.uas.server.api.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 发放服务票据前的处理；没有附加的步骤时登录继续
 */
public class PreLogonProccesor {

	/**
	 * @return false时不再发放票据，响应已由处理者写出
	 */
	public static boolean doLogon(HttpServletRequest req, HttpServletResponse resp, User user, String url) {
		return true;
	}
}

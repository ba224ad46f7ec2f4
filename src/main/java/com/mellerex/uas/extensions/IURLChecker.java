/*
 * Pluggable check of whether a URL is allowed for the given request.
 */
package com.mellerex.uas.extensions;

import javax.servlet.http.HttpServletRequest;

/**
 * 检查登录后跳转的地址是否允许
 */
public interface IURLChecker {

	boolean check(String url, HttpServletRequest req);

}

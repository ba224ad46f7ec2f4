/*
 * Pluggable rule deciding, per user and request, whether the password must change.
 */
package com.mellerex.uas.extensions;

import com.mellerex.uas.server.api.User;

import javax.servlet.http.HttpServletRequest;

/**
 * 判断用户登录时是否必须修改密码
 */
public interface IMustchanePassword {

	boolean mustChange(User user, HttpServletRequest req);

}

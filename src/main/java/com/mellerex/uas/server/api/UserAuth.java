/*
 * Contract for checking an account's password, and a code against a ticket.
 */
package com.mellerex.uas.server.api;

public interface UserAuth {

	/**
	 * 验证帐号和密码，失败返回null
	 */
	User auth(String account, String pwd);

	boolean authCode(String code, String ticket);

}

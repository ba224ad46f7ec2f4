/*
 * Client-side calls that resolve users from service tickets, terminal tickets or a login JSON
 * string, and that fetch roles, access entries and logout URLs.
 */
package com.mellerex.uas.client.api;

import com.mellerex.uas.server.api.Access;

import java.util.List;

public interface UasClient {

	/**
	 * 根据用户的<code>ST</code>查询用户等信息
	 */
	public User getUserByTicket(String st);

	public String getLogut(String url);

	public String[] getRoles(String userId);

	public List<Access> getAccess();

	public User login(String userJsonString);

	public User getUserByTerminalTicket(String tt);

}

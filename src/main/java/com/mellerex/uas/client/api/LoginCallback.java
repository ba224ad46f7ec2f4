/*
 * Login outcome callbacks; SSOFilter calls success with each resolved user and the current
 * request.
 */
package com.mellerex.uas.client.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginCallback
{
	public void success(User u, HttpServletRequest req,
			HttpServletResponse resp);

	public void failed(HttpServletRequest req, HttpServletResponse resp);

}

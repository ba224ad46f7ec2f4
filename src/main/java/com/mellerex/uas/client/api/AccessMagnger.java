/*
 * Contract for handling a servlet request and response pair and returning an int result.
 */
package com.mellerex.uas.client.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AccessMagnger {

	public int doAccess(HttpServletRequest req, HttpServletResponse resp);
}

/*
 * Decides whether a URL needs logon and whether the given roles may access it.
 */
package com.mellerex.uas.client.api;

public interface PermissionChecker {

	public boolean checkPermission(String url, String roles);

	public boolean checkNeedLogon(String url);

}

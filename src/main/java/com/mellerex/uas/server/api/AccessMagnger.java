/*
 * Looks up the access resources of an app, and a user's roles in it.
 */
package com.mellerex.uas.server.api;

import java.util.List;

public interface AccessMagnger {

	List<Access> getAccess(String app);

	List<Role> getRole(String user, String app);

}

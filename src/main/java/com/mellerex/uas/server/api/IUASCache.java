/*
 * Declares a cache of role lists keyed by user and app, users keyed by id, and access lists keyed
 * by app.
 */
package com.mellerex.uas.server.api;

import java.util.List;

/**
 * UAS缓存接口，缓存角色、用户和功能项
 */
public interface IUASCache {

	public List<Role> getRole(final String user, final String app);

	public User getUser(final String id);

	public List<Access> getAccess(String app);

	public void setRole(final String user, final String app,final List<Role> rlist);

	public void setUser(final String id, User u);

	public void setAccess(String app, List<Access> a);

}

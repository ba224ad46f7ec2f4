/*
 * Declares the operations on tenant application records: create, update, delete, lookup by id or
 * by app key, and a filtered, paged listing.
 */
package com.mellerex.uas.auth.service;

import com.mellerex.uas.auth.vo.TenentApp;
import com.mellerex.uas.manager.api.Page;

import java.util.List;

public interface ITenetAppService {

	public TenentApp add(TenentApp app);
	
	public boolean update(TenentApp app);

	public TenentApp findById(String id);

	public TenentApp findByAppId(String id);

	public boolean del(String id);

	public List<TenentApp> list(String name, String appKey, String phone, String contact, String mail, Page page);
}

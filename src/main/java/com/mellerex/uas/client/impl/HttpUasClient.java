/*
 * Implements the user-service client over HTTP. Each lookup sends a GET with an e parameter naming
 * the query (user, roles or access), decodes the reply as UTF-8 JSON through SimpleJson and
 * converts the root into a User, a role array or Access objects. Requests go to Config's back
 * server when it is non-blank, otherwise to the main server. Any failure is printed and returned
 * as null, so null means either "not found" or an error.
 */
package com.mellerex.uas.client.impl;

import com.mellerex.tools.Beans;
import com.mellerex.tools.SimpleJson;
import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.api.User;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.http.HttpUtils;
import com.mellerex.uas.server.api.Access;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUasClient implements UasClient {
	@Override
	public User getUserByTicket(String ticket) {
		try {
			String data=new String(HttpUtils.httpGet(getBackServer()+"?e=user&uas_st="+URLEncoder.encode(ticket,"utf-8")),"utf-8");
			SimpleJson sj=new SimpleJson();
			sj.fromString(data);
			@SuppressWarnings("unchecked")
			Map<String,Object> user=(Map<String,Object>) sj.getRoot();
			if(user.get("id")==null){
				return null;
			}
			return map2User(user);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the same map untouched when it is null or empty. Otherwise it builds a new HashMap
	 * with upper-cased keys, so keys that differ only in case collapse into one entry and
	 * whichever the iteration reaches last wins.
	 */
	protected Map keyToUpper(Map map){
		Map newMap=new HashMap();
		if(map==null||map.size()==0)
			return map;
		for(Object o:map.entrySet()){
			Map.Entry<String, Object> e=(Map.Entry<String, Object>)o;
			newMap.put(e.getKey().toUpperCase(), e.getValue());
		}
		return newMap;
	}
	
	private User map2User(Map<String, Object> map) {
		if(map==null)
			return null;
		// addition is read before the keys are upper-cased, because afterwards it would sit under
		// "ADDITION". It is then set on the bean directly rather than through Beans.
		Map<String,Object> addition=(Map<String, Object>) map.get("addition");
		map=keyToUpper(map);
		try {
			User u=(User) Beans.getBean(map, User.class);
			u.setAddition(addition);
			return u;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String s(Map<String, Object> m, String k) {
		return (String) m.get(k);
	}
	public static void main(String[] args){
		Config.setServer("http://127.0.0.1/uas/server");
		HttpUasClient huc=new HttpUasClient();
		huc.getUserByTicket("00001@0a0b0c0d@10000000000@0000000000000000000000000000000000000000000000000000000000000000");
	}
	@Override
	public String getLogut(String url) {
		String logoutUrl=Config.getServer()+"?e=logout";
		try {
			if(url!=null)
				logoutUrl+="&url="+URLEncoder.encode(url,"utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return logoutUrl;
	}
	@Override
	public String[] getRoles(String user_id) {
		String app=Config.getAppName();
		try {
			String data=new String(HttpUtils.httpGet(getBackServer()+"?e=roles&user_id="+user_id+(app==null?"":"&app_id="+app)),"utf-8");
			SimpleJson sj=new SimpleJson();
			sj.fromString(data);
			@SuppressWarnings("unchecked")
			List<String> roles=(List<String>) sj.getRoot();
			// A null JSON root yields null, and otherwise the list is copied into a new array of
			// the same size.
			if(roles==null)
				return null;
			String[] vs=new String[roles.size()];
			roles.toArray(vs);
			return vs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<Access> getAccess() {
		try {
			String app=Config.getAppName();
			String data=new String(HttpUtils.httpGet(getBackServer()+"?e=access"+(app==null?"":"&app_id="+app)),"utf-8");
			SimpleJson sj=new SimpleJson();
			sj.fromString(data);
			List<?> access=(List<?>) sj.getRoot();
			List<Access> alist=new ArrayList<>();
			// A null root gives an empty list, while an exception gives null. Each element must be
			// a JSON object to pass the cast and Access.fromMap.
			if(access!=null)
				for(Object o:access){
					Map<String,Object> m=(Map<String, Object>) o;
					Access a=new Access();
					a.fromMap(m);
					alist.add(a);
				}
			return alist;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public User login(String ticket) {
		try {
			String data=new String(HttpUtils.httpGet(getBackServer()+"?e=user&uas_login="+URLEncoder.encode(ticket,"utf-8")),"utf-8");
			return parseUser(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by login and getUserByTerminalTicket: a reply object without an id means no user, and
	 * any other object goes through map2User.
	 */
	@SuppressWarnings("unchecked")
	private User parseUser(String data) {
		SimpleJson sj=new SimpleJson();
		sj.fromString(data);
		Map<String,Object> user=(Map<String,Object>) sj.getRoot();
		if(user.get("id")==null){
			return null;
		}
		return map2User(user);
	}

	@Override
	public User getUserByTerminalTicket(String ticket) {
		try {
			String data=new String(HttpUtils.httpGet(getBackServer()+"?e=user&uas_tt="+URLEncoder.encode(ticket,"utf-8")),"utf-8");
			return parseUser(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the first argument that is non-null and not blank, untrimmed. For example, getOne("
	 * ", "x") returns "x", and all-blank input returns null.
	 */
	private String getOne(String...values) {
		if(values==null||values.length==0)
			return null;
		for(String s:values){
			if(s!=null&&s.trim().length()>0)
				return s;
		}
		return null;
	}

	private String getBackServer() {
		return getOne(Config.getBackserver(),Config.getServer());
	}
}

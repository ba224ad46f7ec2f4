/*
 * Acts as the client side of a remote auth server. login posts credentials, and on code "0" builds
 * a local token from the returned hash and caches that hash under the app id. check verifies a
 * token locally when its app's hash is cached; otherwise it asks the server and caches the hash it
 * returns. setServer must be called first, because both requests build their URL from it.
 */
package com.mellerex.uas.auth;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.tools.HTTP;
import com.mellerex.tools.SimpleJson;
import com.mellerex.uas.auth.vo.OathLogin;
import com.mellerex.uas.extensions.Glue;

import java.util.HashMap;
import java.util.Map;

public class OauthClient {
	
	/**
	 * Maps an app id to the hash used as the key when checking its tokens.
	 */
	LRUCache<String,String> cache=new LRUCache<>(10000);
	
	private static String server;
	public static void setServer(String url) {
		server=url;
	}
	
	static long duration=12*60*60*1000;
	
	public String login(OathLogin login) {
		HTTP http=new HTTP();
		// login posts to server?e=auth, while check posts to server/uas/server?e=auth.
		String str=http.url(server+"?e=auth").postForm(login).asString();
		try {
			SimpleJson sj=new SimpleJson();
			sj.fromString(str);
			@SuppressWarnings("unchecked")
			Map<String,String> data=(Map<String, String>) sj.getRoot();
			String code=data.get("code");
			// Any code other than the string "0", including a missing one, means failure.
			if(!"0".equals(code)) 
				return null;
			String hash=data.get("hash");
			String token=Glue.getOAuth().genToken(hash, login.getApp_id());
			cache.put(login.getApp_id(), hash,duration);
			return token;
		}catch (Exception e) {
			return null;
		}
	}
	
	public boolean check(String token) {//缓存一下
		String appId=Glue.getOAuth().getAppId(token);
		if(appId==null)
			return false;
		String hash=cache.get(appId);
		if(hash!=null)
		{
			// With a cached hash the decision is purely local, so a token signed with a different
			// hash fails here without asking the server.
			return Glue.getOAuth().checkToken(token, hash);
		}
		HTTP http=new HTTP();
		Map param=new HashMap<>();
		param.put("token", token);
		String str=http.url(server+"/uas/server?e=auth").postForm(param).asString();
		SimpleJson sj=new SimpleJson();
		sj.fromString(str);
		@SuppressWarnings("unchecked")
		Map<String,String> data=(Map<String, String>) sj.getRoot();
		String code=data.get("code");
		if(!"0".equals(code)) 
			return false;
		hash=data.get("hash");
		// Caches the server's hash so the next check for this app stays local.
		cache.put(appId, hash,duration);
		return true;
	}
}

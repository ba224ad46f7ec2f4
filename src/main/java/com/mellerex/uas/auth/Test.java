/*
 * Manual client that builds app login fields the way DefaultAuth.auth verifies them, posts them to
 * a local endpoint and prints the reply.
 */
package com.mellerex.uas.auth;

import com.mellerex.tools.B64;
import com.mellerex.tools.HTTP;
import com.mellerex.tools.Time;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.MD5;
import com.mellerex.uas.auth.vo.OathLogin;

import java.nio.charset.Charset;

public class Test 
{
	

	static Charset charset=Charset.forName("utf-8");
	
	public static void main(String[] args) 
	{
		String key="YOUR_APP_KEY";
		
		String timestamp=String.valueOf(Time.getUnixTimestamp());
		
		// sign is the md5 helper over key+timestamp and app_secret is the helper over key+sign,
		// the same chain auth recomputes, so both sides need the same key and encoding.
		String sign=md5(key+timestamp);
		String app_secret=md5(key+sign);
		String appId="YOUR_APP_ID";
		OathLogin login=new OathLogin();
		login.setApp_id(appId);
		login.setApp_secret(app_secret);
		login.setTimestamp(timestamp);
		login.setSign(sign);
		
		HTTP http=new HTTP();
		String str=http.url("http://127.0.0.1:8081/aaa/login/getToken").post(login).asString();
		System.out.println(str);
	}
	
	/**
	 * Mirrors DefaultAuth's md5 helper: Base64 of the digest of the UTF-8 bytes.
	 */
	static Hash hash=new MD5();
	private static String md5(String str) {
		return B64.encode(hash.getHash().sum(str.getBytes(charset)));
	}
}

/*
 * Packs an account, password and resource code into one token string with random padding, and
 * unpacks such strings back into those three values.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.Tokens;
import com.mellerex.uas.server.api.IFlattening;

/**
 * 用于平铺用户帐号密码资源密码，返回平铺后的TOKEN字符串
 *
 */
public class DefaultFlatting implements IFlattening {

	@Override
	public String flat(String account, String passwd, String code) {
		// The layout is 0 account, 1 pad, 2 passwd, 3 pad, 4 code. The random 4-character pads
		// make the same inputs produce different tokens.
		return Tokens.serialization(account,Tokens.randomString(4),passwd,Tokens.randomString(4),code);
	}

	@Override
	public String[] unFlat(String token) {
		String[] ts=Tokens.deserialization(token);
		// Input with fewer than 5 fields, or a null split, returns null.
		if(ts!=null && ts.length>=5){
			String[] rest=new String[3];
				rest[0]=ts[0];
				rest[1]=ts[2];
				rest[2]=ts[4];
			// An optional sixth field is a marker. "." means account and password are
			// TOKEN64-encoded, ".." means all three are. Any other marker leaves the values as
			// they are.
			if(ts.length==6){
				if(".".equals(ts[5])){
					rest[0]=TOKEN64.decodeString(rest[0]);
					rest[1]=TOKEN64.decodeString(rest[1]);
				}else if("..".equals(ts[5])){
					rest[0]=TOKEN64.decodeString(rest[0]);
					rest[1]=TOKEN64.decodeString(rest[1]);
					rest[2]=TOKEN64.decodeString(rest[2]);
				}
			}
				
			return rest;
		}else{
			return null;
		}
	}
	public static void main(String[] args){
		DefaultFlatting df=new DefaultFlatting();
		String tk=df.flat("root","123456","ooooo");
		String[] a=df.unFlat(tk);
		System.out.println(a[0]);
		System.out.println(a[1]);
		System.out.println(a[2]);
	}
}

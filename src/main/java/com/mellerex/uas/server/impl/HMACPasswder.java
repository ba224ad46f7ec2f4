/*
 * AbstractPasswder whose two hashes are HMACs keyed by the salt over the given fields, using the
 * injected hash algorithm. main runs a round trip and then times 10000 token/auth pairs.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.pbkdf2.HMAC;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;

public class HMACPasswder extends AbstractPasswder {
	Hash hasher;
	public static void main(String[] args){
		Passwder pwd=new HMACPasswder(new Sha256());
		long bt=System.currentTimeMillis();
		String ip="";
		String owner="";
		String target="msisisiis";
		String salt="";
		String token=pwd.token(ip,owner,target,"client",0, salt);
		System.out.println(token);
		System.out.println(pwd.auth(token, salt,target).isVaild());
		String tk="";
	Ticket t=	pwd.auth(tk, salt,target);
		System.out.println(t.isVaild());
		System.out.println(t.getErrorCode());
		int count=0;
		// Each token uses expire=1, one minute, so it should verify at once. Any failure prints a
		// running count.
		for(int i=0;i<10000;i++){
			 token=pwd.token(ip,owner,target,"client",1, salt);
			 if(pwd.auth(token, salt,target).isVaild()==false) System.out.println(count++);
		}
		// 10000 rounds × 1000 ms divided by elapsed ms gives rounds per second. For example, 2000
		// ms prints 5000.
		System.out.println(10000000l/(System.currentTimeMillis()-bt));
	}
	public HMACPasswder(Hash hasher) {
		super();
		this.hasher = hasher;
	}
	@Override
	public String hash(String target, String salt, String uid) {

		// A Hash is obtained from hasher on each call. The device hash covers uid then target.
		return HMAC.hmac(salt,hasher.getHash(), uid,target);
	}
	@Override
	public String hash(String salt, String owner, String uid, String expire) {
		// The signature covers owner, uid and expiry in that order. auth() passes the token fields
		// in the same order.
		return HMAC.hmac(salt,hasher.getHash(), owner,uid,expire);
	}
	
	
}

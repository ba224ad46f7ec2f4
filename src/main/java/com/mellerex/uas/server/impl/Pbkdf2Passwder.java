/*
 * AbstractPasswder using PBKDF2 with the injected hash. The signature cost follows iterate and
 * size, while the device code always uses 5 iterations.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.PBKDF2;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;

public class Pbkdf2Passwder extends AbstractPasswder {
	
	Hash hasher;
	
	public static void main(String[] args){
		Passwder pwd=new Pbkdf2Passwder(new Sha256());
		String ip="";
		String owner="";
		String target="";
		String salt="";
		String token=pwd.token(ip,owner,target,"",0, salt);
		System.out.println(token);
		System.out.println(pwd.auth(token, salt,target).isVaild());
		String tk="";
	Ticket t=	pwd.auth(tk, salt,target);
		System.out.println(t.isVaild());
		System.out.println(t.getErrorCode());
	}
	public Pbkdf2Passwder(Hash hasher) {
		// The one-argument form uses 100 iterations and 50 as size. The constructor overwrites the
		// field initial values.
		this(100, 50, hasher);
	}
	private int iterate=10000;
	private int size=50;
	public Pbkdf2Passwder(int iterate, int size,Hash hasher) {
		super();
		this.hasher = hasher;
		this.iterate=iterate;
		this.size=size;
	}
	@Override
	public String hash(String target, String salt, String uid) {
		
		// target+uid is the password and salt is the salt. The device code needs only 5 characters
		// of the output.
		return PBKDF2.pbkdf2( target+uid, salt, 5,size, hasher);
	}
	@Override
	public String hash(String salt, String owner, String uid, String expire) {
		StringBuilder sb=new StringBuilder();
		sb.append(owner).append(uid).append(expire);
		// owner+uid+expire is the password. The iterate cost is paid on every token() and every
		// auth() call.
		return PBKDF2.pbkdf2( sb.toString(), salt, iterate,size, hasher);
	}

}

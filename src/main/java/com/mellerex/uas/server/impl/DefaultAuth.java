/*
 * Ticket auth that chooses a Passwder by numeric type and passes its key as the salt on every
 * token and auth call. Types 0 to 2 use HMAC over SHA-256, SHA-1 or SHA-512, and types 3 to 5 use
 * PBKDF2 with the same hashes. Any other value falls back to type 0.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.pbkdf2.Sha1;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.tools.pbkdf2.Sha512;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;
import com.mellerex.uas.server.api.TicketAuth;

public class DefaultAuth implements TicketAuth {
	
	public static int HASH_256=0;
	public static int HASH_1=1;
	public static int HASH_512=2;
	public static int PBKDF2_HASH256=3;
	public static int PBKDF2_HASH1=4;
	public static int PBKDF2_HASH512=5;
	
	/**
	 * getAuthType indexes this array by pwdType, so it needs one entry per type, 0 to 5.
	 */
	public static String[] typs={"","","","","",""};
	
	public DefaultAuth(){
		this("",HASH_256);
	}
	/**
	 * With a Passwder given directly, pwdType stays HASH_256 whatever that Passwder really is.
	 */
	public DefaultAuth(String key,Passwder pwd){
		setKey(key);
		this.pwd=pwd;
	}
	private String key=""; 
	Passwder pwd;
	private int pwdType=HASH_256;
	public DefaultAuth(String key,int type){
		setKey(key);
		pwdType=type;
		switch(type){
		case 0:
			pwd=new HMACPasswder(new Sha256());
			break;
		case 1:
			pwd=new HMACPasswder(new Sha1());
			break;
		case 2:
			pwd=new HMACPasswder(new Sha512());
			break;
		case 3:
			pwd=new Pbkdf2Passwder(new Sha256());
			break;
		case 4:
			pwd=new Pbkdf2Passwder(new Sha1());
			break;
		case 5:
			pwd=new Pbkdf2Passwder(new Sha512());
			break;
		default:
			pwd=new HMACPasswder(new Sha256());
			pwdType=HASH_256;
		}
	}
	
	@Override
	public Ticket auth(String ticket, String target) {
		if(ticket==null) return null;
		// The target is passed through, so a non-null target makes the device code part of the
		// check.
		return pwd.auth(ticket, key,target);
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	@Override
	public String genToken(String remoteHost, String owner, String target,String protocol,int expire) {
		
		
		return pwd.token(remoteHost,owner,target,protocol,expire,key);
	}
	
	public static void main(String[] args){
		
		// Round trip: a one-minute token bound to a target, then verified with that same target.
		DefaultAuth au=new DefaultAuth("123456789",HASH_256);
		String tk = au.genToken("", "", "https://", "", 1);
		System.out.println(tk);
		Ticket t=new Ticket();
		t.setExpire(1);
		t.setProtocol("");
		t.setRemoteIp("");
		t.setToken(tk);
		System.out.println(au.auth(tk,"https://").isVaild());
		
		
	}
	public int getPwdType() {
		return pwdType;
	}
	public void setPwdType(int pwdType) {
		this.pwdType = pwdType;
		// The Passwder is rebuilt through the int constructor. The key is still read from the
		// field on each call, so setKey still takes effect afterwards.
		this.pwd = new DefaultAuth(key, pwdType).pwd;
	}
	@Override
	public String getAuthType() {
		
		return typs[pwdType];
	}
	

}

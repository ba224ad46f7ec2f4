/*
 * Builds and checks signed tokens; subclasses supply only the two hash functions. token() takes an
 * expiry in tenths of a second, a random 8-character uid, a signature over owner, uid and expiry
 * keyed by the salt, and a 5-character device code tied to the target, then serializes all five.
 * auth() splits a token and rebuilds the same values in the same order to compare them, returning
 * a Ticket that carries either an error code or the valid flag.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.Tokens;
import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;

public abstract class AbstractPasswder implements Passwder {
	/**
	 * The device code is the first 5 characters of the target hash, so hash() must return at least
	 * 5 characters or substring throws. A null target gets 5 random characters instead, which a
	 * later check against a real target will not match.
	 */
	public String deviceId(String target,String salt,String uid){
		if(target==null){
			return Tokens.randomString(5)	;
		}
		if(salt==null){
			salt="weakness";
		}
		String str=hash(target,salt,uid);
		return str.substring(0, 5);
	}
	public abstract String hash(String target,String salt,String uid);
	public abstract String hash(String salt,String owner,String uid,String expire);
	@Override
	public String token(String remoteHost, String owner, String target,String protocol,int expire,String salt) {
		long e=0;
		if(expire>0){
			// The units are tenths of a second: currentTimeMillis()/100 plus expire*600 means
			// expire counts minutes. For example, expire=1 adds 600, which is 60 seconds. With
			// expire<=0, e stays 0, and auth() treats that as no expiry.
			e=System.currentTimeMillis()/100 + expire*600;
		}
		String exp=String.valueOf(e);
		String uid=Tokens.randomString(8);
		String h=hash(salt,owner,uid,exp);
		String device=deviceId(target,salt,uid);
		
		return Tokens.serialization(owner, uid, exp, h,device);
	}
	@Override
	public Ticket auth(String token, String salt,String target) {
		
		
		Ticket tk=new Ticket();
		
		if(token==null){
			tk.setErrorCode(AccessControlUnit.ERROR_BADFORMAT);
			return tk;
		}
		// The field indexes are 0 owner, 1 uid, 2 expiry, 3 signature and 4 device code.
		String[] ts=Tokens.deserialization(token);
		if(ts.length<4){
			tk.setErrorCode(AccessControlUnit.ERROR_BADFORMAT);
			return tk;
		}
		long e;
		try{
			e=Long.parseLong(ts[2]);
		}catch(NumberFormatException ne){
			tk.setErrorCode(AccessControlUnit.ERROR_BADFORMAT);
			return tk;
		}
		if(e>0){
			if(System.currentTimeMillis()/100>e){
				tk.setErrorCode(AccessControlUnit.ERROR_EXP);
				return tk;
			}
		}
			
		// The owner is set before the signature check, so a ticket that fails with ERROR_SIG still
		// carries the claimed owner.
		String h=hash(salt,ts[0],ts[1],ts[2]);
		
		tk.setToken(token);
		tk.setOwner(ts[0]);
		if(!ts[3].equals(h)){
			tk.setErrorCode(AccessControlUnit.ERROR_SIG);
			return tk;
		}
		// The device code is checked only when the caller passes a target. A 4-field token then
		// fails with BADFORMAT.
		if(target!=null){
			String device= deviceId(target,salt,ts[1]);
			if(ts.length!=5){
				tk.setErrorCode(AccessControlUnit.ERROR_BADFORMAT);
				return tk;
			}
			if(!device.equals(ts[4])){
				tk.setErrorCode(AccessControlUnit.ERROR_DEV);
				return tk;
			}
		}
		tk.setVaild(true);
		return tk;
		
	}
}

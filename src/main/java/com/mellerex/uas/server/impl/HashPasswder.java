/*
 * AbstractPasswder built from plain digests with hex output. The device hash is one digest, and
 * the signature is two chained digests with the salt mixed in only at the second step.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.Bytes;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;

public class HashPasswder extends AbstractPasswder {
	protected Hash hasher;
	public static void main(String[] args){
		Passwder pwd=new HashPasswder(new Sha256());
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
		for(int i=0;i<10000;i++){
			 token=pwd.token(ip,owner,target,"client",1, salt);
			 if(pwd.auth(token, salt,target).isVaild()==false) System.out.println(count++);
		}
		// Prints rounds per second: 10000 rounds × 1000 ms divided by elapsed ms.
		System.out.println(10000000l/(System.currentTimeMillis()-bt));
	}
	public HashPasswder(Hash hasher) {
		super();
		this.hasher = hasher;
	}
	@Override
	public String hash(String target, String salt, String uid) {
		Hash h=hasher.getHash();
		StringBuilder sb=new StringBuilder();
		sb.append(target).append(uid).append(salt);
		// The digest is taken over target+uid+salt concatenated with no separator. getBytes uses
		// the platform charset, so non-ASCII input can hash differently on another JVM.
		return Bytes.toHexString(h.sum(sb.toString().getBytes()));
	}
	@Override
	public String hash(String salt, String owner, String uid, String expire) {
		// Two Hash objects are taken so that each digest runs on its own instance.
		Hash h1=hasher.getHash();
		Hash h2=hasher.getHash();
		StringBuilder sb=new StringBuilder();
		sb.append(owner).append(uid).append(expire);
		String p=sb.toString();
		// step1 is hex(H(owner+uid+expire)), and the result is hex(H(step1+salt)). The plain
		// concatenation makes owner "ab" with uid "c" hash the same as owner "a" with uid "bc".
		String step1=Bytes.toHexString(h1.sum(p.getBytes()));
		StringBuilder sb1=new StringBuilder();
		sb1.append(step1).append(salt);
		return Bytes.toHexString(h2.sum(sb1.toString().getBytes()));
	}
	
	
}

/*
 * Hands out a random secret that is replaced once it is older than duration, keeping the replaced
 * one as the second secret.
 */
package com.mellerex.uas.auth;

import java.util.UUID;

public class DefaultShare implements IShare {
	
	private String secret;
	
	private String secondSecret;
	
	long lastTokenTime=0;
	
	static long duration=24*60*60*1000;
	private void flushSecret() {
		if(System.currentTimeMillis()-lastTokenTime>duration || secret==null)
			doFlush();
	}
	/**
	 * Rechecks the age under the lock so concurrent callers rotate only once; on the first call
	 * lastTokenTime is 0, so the check passes.
	 */
	synchronized void doFlush() {
		if(System.currentTimeMillis()-lastTokenTime<duration)
			return;
		secondSecret=secret;
		secret=UUID.randomUUID().toString();
		lastTokenTime=System.currentTimeMillis();
	}
	@Override
	public String getSecret() {
		flushSecret();
		return secret;
	}

	@Override
	public String getSecondSecret() {
		return secondSecret;
	}
}

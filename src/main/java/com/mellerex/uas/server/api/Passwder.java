/*
 * Issues a salted, expiring token for an owner and target, and checks it into a Ticket.
 */
package com.mellerex.uas.server.api;

/**
 * 生成并验证票据
 */
public interface Passwder {

	String token(String remoteHost, String owner, String target, String protocol, int expire, String salt);

	Ticket auth(String token, String salt, String target);

}

/*
 * Verifies a ticket for a target, issues tokens, and reports its auth type name.
 */
package com.mellerex.uas.server.api;

public interface TicketAuth {

	Ticket auth(String ticket, String target);

	String genToken(String remoteHost, String owner, String target, String protocol, int expire);

	String getAuthType();

}

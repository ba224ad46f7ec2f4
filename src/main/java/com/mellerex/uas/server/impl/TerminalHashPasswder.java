/*
 * Issues and checks access tokens whose salt always comes from GlobalConf.getUserHash for the
 * token's owner, so any salt a caller passes is replaced, and target is passed to the parent as
 * null. auth recovers the owner from the first field of the deserialized token. main times 10000
 * token-and-auth round trips.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Ticket;

public class TerminalHashPasswder extends HashPasswder {
	public static void main(String args[]) {
		TerminalHashPasswder pwd = new TerminalHashPasswder(new Sha256());
		long bt = System.currentTimeMillis();
		int count = 0;
		for (int i = 0; i < 10000; i++) {
			String token = pwd.token("203.0.113.227", "e304", "https://203.0.113.23/abc", "client", 1,
					"1288888888888888888888888883456");
			if (!pwd.auth(token, "1288888888888888888888888883456").isVaild()) {
				System.out.println("llll:" + (count++));
			}
		}
		// 10000 iterations divided by elapsed seconds equals 10000000 divided by elapsed
		// milliseconds, so this prints round trips per second.
		System.out.println(10000000L / (System.currentTimeMillis() - bt));
		String token = pwd.token("203.0.113.227", "e304", "https://203.0.113.23/abc", "client", 1,
				"123888888888888456");
		System.out.println(token);
	}

	public TerminalHashPasswder(Hash hasher) {
		super(hasher);
	}

	@Override
	public String token(String remoteHost, String owner, String target, String protocol, int expire, String salt) {
		salt = GlobalConf.getUserHash(owner);
		return super.token(remoteHost, owner, null, protocol, expire, salt);
	}

	@Override
	public Ticket auth(String token, String salt, String target) {
		String[] ts = Tokens.deserialization(token);
		// The owner is ts[0]; a token that gives fewer than two fields returns an invalid ticket
		// marked ERROR_BADFORMAT.
		if (ts != null && ts.length >= 2) {
			salt = GlobalConf.getUserHash(ts[0]);
			return super.auth(token, salt, null);
		} else {
			Ticket t = new Ticket();
			t.setErrorCode(AccessControlUnit.ERROR_BADFORMAT);
			t.setVaild(false);
			return t;
		}
	}

	/**
	 * The target is always null, matching what token() stored.
	 */
	public Ticket auth(String token, String salt) {
		return auth(token, salt,null);
	}
}

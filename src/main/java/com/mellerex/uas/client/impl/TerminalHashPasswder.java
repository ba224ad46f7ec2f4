/*
 * Variant of HashPasswder whose salt is always Config.getUserHash of the token owner, so the salt
 * a caller passes has no effect.
 */
package com.mellerex.uas.client.impl;

import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.server.api.Passwder;
import com.mellerex.uas.server.api.Ticket;
import com.mellerex.uas.server.impl.HashPasswder;

public class TerminalHashPasswder extends HashPasswder {

	public static void main(String[] args) {

		Passwder pwd = new TerminalHashPasswder(new Sha256());
		long bt = System.currentTimeMillis();

		int count = 0;
		for (int i = 0; i < 10000; i++) {
			String token = pwd.token("203.0.113.27", "e304", "https://203.0.113.23/abc", "client", 1,
					"1288888888888888888888888883456");
			if (!pwd.auth(token, "1288888888888888888888888883456", null).isVaild())
				System.out.println(count++);
		}

		// Ten thousand token-and-auth rounds times 1000 ms, divided by elapsed milliseconds, gives
		// rounds per second.
		System.out.println(10000000L / (System.currentTimeMillis() - bt));
		String token = pwd.token("203.0.113.27", "e304", "https://203.0.113.23/abc", "client", 1,
				"123888888888888456");
		System.out.println(token);
	}

	public TerminalHashPasswder(Hash hasher) {
		super(hasher);
	}

	@Override
	public String token(String remoteHost, String owner, String target, String protocol, int expire, String salt) {
		salt = Config.getUserHash(owner);
		return super.token(remoteHost, owner, target, protocol, expire, salt);
	}

	@Override
	public Ticket auth(String token, String salt, String target) {
		if (token == null)
			return null;

		// The token must split into at least four parts; the owner is read from index 0 and the
		// expiry from index 2.
		String[] ts = Tokens.deserialization(token);
		// 格式不对。
		if (ts.length < 4) {
			return null;
		}

		// 已经过期。
		long e;
		try {
			e = Long.parseLong(ts[2]);
		} catch (NumberFormatException ne) {
			return null;
		}
		// n is the current time in whole minutes since the epoch. An expiry of zero or below never
		// lapses, and any other expiry rejects the ticket once n passes it.
		long n = System.currentTimeMillis() / 1000 / 60;
		if (e > 0 & n > e)
			return null;
		salt = Config.getUserHash(ts[0]);
		return super.auth(token, salt, null);
	}
}

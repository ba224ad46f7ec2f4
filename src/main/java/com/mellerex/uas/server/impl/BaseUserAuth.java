/*
 * Checks an account and password by loading the user through the injected provider and comparing
 * the encoded password with the stored one. setUserProvider must be called before auth, or the
 * lookup throws. authCode accepts every code.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.extensions.Password;
import com.mellerex.uas.server.api.User;
import com.mellerex.uas.server.api.UserAuth;
import com.mellerex.uas.server.api.UserProvider;

public class BaseUserAuth   implements UserAuth{
	private  UserProvider userProvider;
	@Override
	public User auth(String account,String pwd){
		User u=userProvider.findByAccount(account);
		if(u==null) return null;
		Password p=Glue.getPassword();
		// The password is encoded with the user's own salt and compared with the stored hash. An
		// unknown account and a mismatch both return null.
		String code=p.encode(pwd, u.getSalt());
		if(code.equals(u.getPasswd()))
			return u;
		return null;
	}
	@Override
	public boolean authCode(String code, String ticket) {
		return true;
	}
	public UserProvider getUserProvider() {
		return userProvider;
	}
	public void setUserProvider(UserProvider userProvider) {
		this.userProvider = userProvider;
	}

}

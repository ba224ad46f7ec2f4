/*
 * Checks whether the access control unit has locked an account or a client IP, and logs each
 * failed login.
 */
package com.mellerex.uas.extensions;

import com.mellerex.tools.Log;
import com.mellerex.tools.Logger;
import com.mellerex.uas.conf.GlobalConf;

/**
 * 防止暴力破解：失败次数由AccessControlUnit计数并锁定
 */
public class CodeAttack {
	static Log log = Logger.getLogger(CodeAttack.class);

	/**
	 * @return 帐号或IP已被锁定
	 */
	public boolean prevent(String account, String ip) {
		// The client IP check runs only when the account check returns false.
		return GlobalConf.getAccessControlUnit().blockUser(account, ip, null) || GlobalConf.getAccessControlUnit().blockClient(ip);
	}

	public void doTry(String account, String password, String ip, boolean ok) {
		if (!ok)
			log.info("login failed: ", account, " from ", ip);
	}
}

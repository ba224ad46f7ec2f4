package com.mellerex.uas.stubs;

import com.mellerex.tools.SimpleOutputStream;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.ISmsLogin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an SMS gateway, which can't be had here. A "sent" code is a line "phone|code"
 * appended to sms-outbox.log in the log folder, the outbox a tester reads. Each phone has one
 * code at a time, valid for five minutes and for one sign-in. A site puts its own gateway in its
 * place by naming its ISmsLogin class in the setting uas.sms.class.
 */
public class OutboxSmsLogin implements ISmsLogin {
	private static final long EXPIRE = 5 * 60 * 1000;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> expires = new HashMap<String, Long>();
	private final SimpleOutputStream outbox;

	public OutboxSmsLogin() {
		GlobalConf.makeLogDir(null);
		outbox = new SimpleOutputStream(new File(GlobalConf.logPath, "sms-outbox.log"));
	}

	@Override
	public synchronized boolean sendCode(String phone) {
		if (phone == null || phone.trim().length() == 0)
			return false;
		String code = String.format("%06d", random.nextInt(1000000));
		try {
			outbox.write((phone + "|" + code + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
		codes.put(phone, code);
		expires.put(phone, System.currentTimeMillis() + EXPIRE);
		return true;
	}

	@Override
	public synchronized boolean verifyCode(String phone, String code) {
		String sent = codes.get(phone);
		if (sent == null || !sent.equals(code) || System.currentTimeMillis() > expires.get(phone))
			return false;
		codes.remove(phone);
		expires.remove(phone);
		return true;
	}
}

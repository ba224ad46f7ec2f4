/*
 * Appends pipe-separated audit lines to three files under GlobalConf.logPath: logins to logon.log,
 * blocks to blocked.log, and replays plus token and login failures to failed.log. The constructor
 * calls GlobalConf.makeLogDir before opening the streams. Each record starts with a two-letter
 * tag, followed by IP, device id, user, token and a timestamp, with the type last where one is
 * given.
 */
package com.mellerex.uas.acu.impl;

import com.mellerex.tools.SimpleOutputStream;
import com.mellerex.uas.acu.api.BinLog;
import com.mellerex.uas.conf.GlobalConf;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileBinLog implements BinLog {
	SimpleOutputStream logon;
	SimpleOutputStream blocked;
	SimpleOutputStream failed;

	public FileBinLog() {
		GlobalConf.makeLogDir(null);
		String root = GlobalConf.logPath;
		logon = new SimpleOutputStream(new File(root, "logon.log"));
		blocked = new SimpleOutputStream(new File(root, "blocked.log"));
		failed = new SimpleOutputStream(new File(root, "failed.log"));
	}

	byte[] getBytes(String... str) {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (String s : str) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append("|");
			}
			sb.append(s);
		}
		sb.append("\r\n");
		return sb.toString().getBytes();
	}

	/**
	 * Write errors are printed and swallowed, so a logging failure never propagates into the
	 * access-control call that triggered it.
	 */
	private void write(SimpleOutputStream out, String... str) {
		try {
			out.write(getBytes(str));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// SimpleDateFormat is not thread safe: each thread has its own
	private static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss"));

	@Override
	public void reentry(String ip, String devId, String token, String user) {
		// Record order differs from parameter order: user is written before token.
		write(failed, "RE", ip, devId, user, token, sdf.get().format(new Date()));
	}

	@Override
	public void tokenFail(String ip, String devId, String token, String user,
			int type) {
		write(failed, "TF", ip, devId, user, token, sdf.get().format(new Date()),
				String.valueOf(type));
	}

	@Override
	public void loginFail(String ip, String devId, String token, String user) {
		write(failed, "LF", ip, devId, user, token, sdf.get().format(new Date()));
	}

	@Override
	public void logoned(String ip, String devId, String token, String user,
			int type) {
		write(logon, "LO", ip, devId, user, token, sdf.get().format(new Date()),
				String.valueOf(type));
	}

	@Override
	public void block(String ip, String devId, String token, String user,
			int type) {
		write(blocked, "BL", ip, devId, user, token, sdf.get().format(new Date()),
				String.valueOf(type));
	}

	/**
	 * Rough throughput check: writes 10000 block records and prints records per second; took is in
	 * milliseconds, so 10000 records in 250 ms prints 10000*1000/250 = 40000.
	 */
	public static void main(String[] arg) {
		FileBinLog fbl = new FileBinLog();
		long bt = System.currentTimeMillis();
		int count = 10000;
		for (int i = 0; i < count; i++) {
			fbl.block("127.0.0.1", "1111", "cccc", "testuser", 0);
		}
		long took = System.currentTimeMillis() - bt;
		System.out.println(count * 1000 / took);
	}
}

/*
 * Keeps failure counters in memory in one LRUCache keyed by IP or account name, each stored with
 * MAX_COUNT_TIME as its cache time; a counter that passes its limit is flagged blocked and a block
 * record is logged. blockClient and blockUser only read those flags, while fail and failLogin
 * create and increment them. A second cache records seen tokens so reentry can report a replay.
 * Every event is also written through a FileBinLog.
 */
package com.mellerex.uas.acu.impl;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.acu.api.BinLog;
import com.mellerex.uas.acu.api.BlockData;

import java.util.UUID;

public class DefaultAccessControlUnit implements AccessControlUnit {
	public static final int MAX_TOKEN_TRY = 50;
	// 用户30次
	public static final int MAX_ACCOUNT_TRY = 30;
	public static final int MAX_IP_TRY = 100;

	public static final int MAX_COUNT_TIME = 1000 * 60 * 15;// 15分钟

	/**
	 * Keyed by IP for token failures, and by both account name and IP for login failures;
	 * blockClient and blockUser read this same map.
	 */
	private LRUCache<String, BlockData> blockDatas = new LRUCache<String, BlockData>();
	/**
	 * Token mapped to itself; only presence matters, for replay detection in reentry.
	 */
	private LRUCache<String, String> tokens = new LRUCache<String, String>();

	BinLog binLog = new FileBinLog();

	@Override
	public boolean blockClient(String ip) {// ip
		BlockData b = blockDatas.get(ip);
		if (b == null)
			return false;// 未被锁定
		if (b.isBlocked())
			return true;// 锁定
		return false;
	}

	@Override
	public void fail(String token, String ip, String devId, int type) {
		BlockData b = blockDatas.get(ip);
		if (b == null) {
			b = new BlockData();
			b.setIp(ip);
			blockDatas.put(ip, b, MAX_COUNT_TIME);
		}
		// The count is bumped before the check, so blocking starts at the 51st failure (51 > 50);
		// every later failure logs another block record too.
		b.add();
		if (b.getCount() > MAX_TOKEN_TRY) {
			b.setBlocked(true);
			binLog.block(ip, devId, token, "unkown", type);
		}
		binLog.tokenFail(ip, devId, token, "", type);
	}

	@Override
	public boolean reentry(String token, String ip, String devId) { // 重入控制
		String t = tokens.get(token);
		if (t != null) {
			binLog.reentry(ip, devId, token, "");
			return true;
		}
		// First sight of a token: it is stored for 5*60*1000 ms, so another use while it stays
		// cached returns true.
		tokens.put(token, token, 5 * 60 * 1000);
		return false;
	}

	@Override
	public boolean blockUser(String user, String ip, String devId) {// user
		BlockData b = blockDatas.get(user);
		if (b == null)
			return false;// 未被锁定
		if (b.isBlocked())
			return true;// 锁定
		return false;
	}

	@Override
	public void failLogin(String account, String ip, String devId) {
		BlockData b = blockDatas.get(account);
		if (b == null) {
			b = new BlockData();
			b.setIp(ip);
			b.setUser(account);
			blockDatas.put(account, b, MAX_COUNT_TIME);
		}
		b.add();
		// Account limit: blocked at the 31st failure; the IP counter below is bumped separately,
		// so one failed login counts against both.
		if (b.getCount() > MAX_ACCOUNT_TRY) {
			b.setBlocked(true);
			binLog.block(ip, devId, "", account, ERROR_BLOCK_USER);
		}

		BlockData b1 = blockDatas.get(ip);
		if (b1 == null) {
			b1 = new BlockData();
			b1.setIp(ip);
			b1.setUser(account);
			blockDatas.put(ip, b1, MAX_COUNT_TIME);
		}
		b1.add();
		if (b1.getCount() > MAX_IP_TRY) {
			b1.setBlocked(true);
			binLog.block(ip, devId, "", account, ERROR_BLOCK_IP);
		}
		binLog.loginFail(ip, devId, "", account);
	}

	@Override
	public void logoned(String account, String devId, String ip, String token,
			int type) {
		binLog.logoned(ip, devId, token, account, type);
	}

	@Override
	public String deviceId(String deviceinfo) {
		// Ignores deviceinfo: every call returns a fresh random UUID, so the same device gets a
		// different id each time.
		return UUID.randomUUID().toString();
	}

}

/*
 * Runs two checks. auth verifies an app login: sign must equal the md5 helper over key plus
 * timestamp, the timestamp must lie within duration of now, and app_secret must equal the md5
 * helper over key plus sign. genToken and checkToken issue and verify Tokens-packed tokens holding
 * the app id, a hex signature, a Unix time and a random string. checkToken recomputes the
 * signature from the other three fields and the same key.
 */
package com.mellerex.uas.auth;

import com.mellerex.tools.B64;
import com.mellerex.tools.Bytes;
import com.mellerex.tools.Time;
import com.mellerex.tools.Tokens;
import com.mellerex.tools.pbkdf2.Hash;
import com.mellerex.tools.pbkdf2.MD5;
import com.mellerex.tools.pbkdf2.Sha256;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

public class DefaultAuth implements IAuth {
	/**
	 * 86400, one day in seconds, the unit of the int Unix timestamps compared against it.
	 */
	static int duration=24*60*60;
	static Charset charset=Charset.forName("utf-8");
	@Override
	public boolean auth(String app_id, String app_secret, String sign, String timestamp, String key) {
		String signC=md5(key+timestamp);
		// The signature is checked before the timestamp is parsed; a valid sign with a non-numeric
		// timestamp makes parseInt throw NumberFormatException out of auth.
		if(!equalDigests(signC, sign))
			return false;
		int time=Time.getUnixTimestamp();
		int intime=Integer.parseInt(timestamp);
		if(Math.abs(time-intime)>duration)
			return false;
		String app_secretC=md5(key+sign);
		return equalDigests(app_secretC, app_secret);
	}

	/**
	 * Constant-time comparison of the UTF-8 bytes; a null on either side counts as a mismatch.
	 */
	private static boolean equalDigests(String expected, String actual) {
		if(expected==null || actual==null)
			return false;
		return MessageDigest.isEqual(expected.getBytes(charset), actual.getBytes(charset));
	}

	/**
	 * The md5 and hash helpers call getHash on their stored Hash before each sum and never write
	 * to the stored object itself.
	 */
	Hash hash=new MD5();
	private String md5(String str) {
		return B64.encode(hash.getHash().sum(str.getBytes(charset)));
	}
	
	Hash hasher=new Sha256();
	@Override
	public String hash(String key) {
		// Hex text of the hasher output for the UTF-8 bytes of key.
		return Bytes.toHexString(hasher.getHash().sum(key.getBytes(charset)));
	}

	@Override
	public boolean checkToken(String token,String key) {
		try {
			String ks[]=Tokens.deserialization(token);
			// Fewer than four fields means the token is rejected; extra fields are ignored.
			if(ks.length<4)
				return false;
			String appid=ks[0];
			String sign=ks[1];
			String time=ks[2];
			String random=ks[3];
			int now=Time.getUnixTimestamp();
			int create=Integer.parseInt(time);
			int dev=now-create;
			// Accepts tokens dated up to one hour ahead and up to 14 hours old; created 15 hours
			// ago gives dev 54000, which is over 50400, so the token fails.
			if(dev<-3600 || dev>14*3600)
				return false;//时间误差或失效
			Hash h=hasher.getHash();
			// The feed order must match genToken exactly: app id, time, random, then key passed to
			// sum. These getBytes calls use the platform charset, not the UTF-8 used by the
			// helpers.
			h.write(appid.getBytes());
			h.write(time.getBytes());
			h.write(random.getBytes());
			String sign2=Bytes.toHexString(h.sum(key.getBytes()));
			return equalDigests(sign2, sign);
		}catch (Exception e) {
			return false;
		}
	}

	@Override
	public String genToken(String hash,String app_id) {
		// 32 hex characters: the UUID with its dashes removed.
		String random=UUID.randomUUID().toString().replaceAll("-", "");
		String time=String.valueOf(Time.getUnixTimestamp());
		Hash h=hasher.getHash();
		h.write(app_id.getBytes());
		h.write(time.getBytes());
		h.write(random.getBytes());
		String sign=Bytes.toHexString(h.sum(hash.getBytes()));
		// sign covers app id, time and random, with hash as the final input, so checkToken must be
		// given this same value as its key.
		return Tokens.serialization(app_id, sign, time, random);
	}

	public static void main(String[] args) {
		DefaultAuth au=new DefaultAuth();
		String tk=au.genToken("qweqwe","123123");
		System.out.println(tk);
		System.out.println(au.checkToken(tk,"qweqwe"));
	}

	@Override
	public String getAppId(String token) {
		try {
			String ks[]=Tokens.deserialization(token);
			if(ks.length<4)
				return null;
			return ks[0];
		}catch (Exception e) {
			return null;
		}
	}
}

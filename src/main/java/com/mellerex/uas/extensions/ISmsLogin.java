/*
 * Pluggable SMS login that sends a code to a phone, then verifies it.
 */
package com.mellerex.uas.extensions;

/**
 * 短信验证码登录
 */
public interface ISmsLogin {

	boolean sendCode(String phone);

	boolean verifyCode(String phone, String code);

}

/*
 * Pluggable captcha check on an id, entered code, device id and request.
 */
package com.mellerex.uas.extensions;

import javax.servlet.http.HttpServletRequest;

/**
 * 验证码
 */
public interface ICaptcha {

	boolean check(String uuid, String code, String devId, HttpServletRequest req);

}

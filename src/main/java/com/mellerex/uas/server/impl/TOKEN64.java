/*
 * Decodes URL-safe Base64 text into a UTF-8 string; a null input returns null.
 */
package com.mellerex.uas.server.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 平铺登录中字段的编码：URL安全的Base64
 */
public class TOKEN64 {

	public static String decodeString(String str) {
		if (str == null)
			return null;
		return new String(Base64.getUrlDecoder().decode(str), StandardCharsets.UTF_8);
	}
}

/*
 * Packs account, password and code into one token string, and splits it back.
 */
package com.mellerex.uas.server.api;

/**
 * 平铺帐号、密码和资源密码
 */
public interface IFlattening {

	String flat(String account, String passwd, String code);

	String[] unFlat(String token);

}

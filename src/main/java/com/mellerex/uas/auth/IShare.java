/*
 * Supplies the current shared secret and the one it replaced.
 */
package com.mellerex.uas.auth;

public interface IShare {
	String getSecret();
	String getSecondSecret();
}

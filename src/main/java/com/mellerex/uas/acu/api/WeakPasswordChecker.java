/*
 * Decides whether a candidate password is too weak to accept.
 */
package com.mellerex.uas.acu.api;

public interface WeakPasswordChecker 
{
	boolean isWeak(String pwd);
}

/*
 * Factory that returns a new Log bound to the class name on every call.
 */
package com.mellerex.tools;

public class Logger {
	public static Log getLogger(Class<?> c) {
		return new Log(c);
	}
}

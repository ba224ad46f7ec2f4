package com.mellerex.tools;

public class Time {
	/** Seconds since the epoch. */
	public static int getUnixTimestamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}

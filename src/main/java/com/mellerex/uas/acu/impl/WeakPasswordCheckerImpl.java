/*
 * Treats a password as weak when it is null, shorter than six characters, or built from only one
 * of three character classes.
 */
package com.mellerex.uas.acu.impl;

import com.mellerex.uas.acu.api.WeakPasswordChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeakPasswordCheckerImpl implements WeakPasswordChecker 
{
	/**
	 * Matches strings made entirely of digits, entirely of ASCII letters, or entirely of the
	 * symbols !@#$%^&*; any mix fails to match.
	 */
	Pattern p = Pattern.compile("^(?:\\d+|[a-zA-Z]+|[!@#$%^&*]+)$");

	@Override
	public boolean isWeak(String pwd) {
		if (pwd == null)
			return true;
		if (pwd.length() < 6)
			return true;
		Matcher m = p.matcher(pwd);
		// For example, "123456" is weak and "123@456" is not.
		return m.matches();
	}

	public static void main(String[] args)
	{
		WeakPasswordCheckerImpl wpc = new WeakPasswordCheckerImpl();
		System.out.println(wpc.isWeak("123456"));
		System.out.println(wpc.isWeak("123@456"));
		System.out.println(wpc.isWeak("!@#$%^&"));
		System.out.println(wpc.isWeak("q@1"));
		System.out.println(wpc.isWeak("qweqerfdgsg"));
		System.out.println(wpc.isWeak("123456Ab"));
	}
}

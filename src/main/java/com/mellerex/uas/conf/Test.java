/*
 * Prints a sample path with each run of slashes collapsed to one.
 */
package com.mellerex.uas.conf;

public class Test {

	public static void main(String[] args) {
		String temp = "//sdf/df//fdfd//////dfdfd/dfd";
		System.out.println(temp.replaceAll("[\\/]+", "/"));
	}
}

/*
 * Console check that Base64-decodes a few fixed strings and prints each result as hex, one line
 * per string.
 */
package com.mellerex.tools.pbkdf2;

import com.mellerex.tools.B64;
import com.mellerex.tools.Bytes;

public class Test2 
{
	
	public static void main(String[] args) 
	{
		String srt="2TWpzMU56QXdOVHN4TlRrME1UQXpNelk0NVl6TiZGaVAkdk0qRkVubTNz==="
				;
		String en=Bytes.toHexString(B64.decode(srt));
		System.out.println(en);

		
		// Each block differs only in its input string and prints on its own line, so the outputs
		// can be compared line by line.
		String srt1="2TWpzMU56QXdOVHN4TlRrME1UQTBOVEV5NVl6TiZGaVAkdk0qRkVubTNz===";
		String en1=Bytes.toHexString(B64.decode(srt1));
		System.out.println(en1);
	

		
		String srt2="2TWpzek1USTBOanN4TlRrME1UQTJNRFl3NVl6TiZGaVAkdk0qRkVubTNz===";
		String en2=Bytes.toHexString(B64.decode(srt2));
		System.out.println(en2);
		
		
		String srt3="2TWpzMU9UazVOanN4TlRrME1UQTJNVFEyNVl6TiZGaVAkdk0qRkVubTNz===";
		String en3=Bytes.toHexString(B64.decode(srt3));
		System.out.println(en3);
	}
}

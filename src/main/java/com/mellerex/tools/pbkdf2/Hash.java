/*
 * Streaming hash contract: callers feed bytes through the write overloads, then call sum for
 * output.
 */
package com.mellerex.tools.pbkdf2;

public interface Hash 
{
	void write(byte[] content);
	
	void write(byte content);

	void write(byte[] content, int off, int len);

	void reset();

	byte[] sum(byte[] result);
	
	public int size();

	public int blockSize();
	
	public Hash getHash();
}

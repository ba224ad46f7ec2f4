/*
 * Receives data in pieces, and each call covers datas[offset, offset+len).
 */
package com.mellerex.uas.client.http;

public interface HTTPCallback {
	
	public void doCallback(byte[] datas,int offset,int len);
	
	
}

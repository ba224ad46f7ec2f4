/*
 * Collects every chunk passed to doCallback in an in-memory buffer, so getBytes can return the
 * whole body.
 */
package com.mellerex.uas.client.http;

import java.io.ByteArrayOutputStream;

public class GetByteArrayCallback implements HTTPCallback{
	ByteArrayOutputStream bos=new ByteArrayOutputStream();
	@Override
	public void doCallback(byte[] datas, int offset, int len) {
		bos.write(datas, offset, len);
	}
	public byte[] getBytes() {
		return bos.toByteArray();
	}
	
}

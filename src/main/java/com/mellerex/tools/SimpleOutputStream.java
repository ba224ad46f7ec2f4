package com.mellerex.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends to a file, opened on the first write and flushed after each one.
 */
public class SimpleOutputStream {
	private final File file;
	private OutputStream out;

	public SimpleOutputStream(File file) {
		this.file = file;
	}

	public synchronized void write(byte[] b) throws IOException {
		try {
			if (out == null) {
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.isDirectory())
					dir.mkdirs();
				out = new FileOutputStream(file, true);
			}
			out.write(b);
			out.flush();
		} catch (IOException e) {
			// reopen on the next write
			if (out != null)
				try {
					out.close();
				} catch (IOException ignore) {
				}
			out = null;
			throw e;
		}
	}
}

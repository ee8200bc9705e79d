/*
 * Copies streams and files through one buffered loop that closes both ends.
 */
package com.x7890.shortcutcreator.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/**
	 * Writes all of in to the file at path, and closes in.
	 */
	public static void copyStream(InputStream in, String path) throws IOException {
		// The output file is created or truncated before copying starts.
		copy(in, new FileOutputStream(path));
	}

	public static void copyFile(String from, String to) throws IOException {
		copyStream(new FileInputStream(from), to);
	}

	/**
	 * Writes all of in to out, and closes both.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; each write passes
			// only the n bytes just read.
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		} finally {
			// Both streams are closed even when a read or write throws, so callers must not use
			// either afterwards.
			in.close();
			out.close();
		}
	}
}

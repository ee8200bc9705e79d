/*
 * Reads a whole stream into a String decoded as UTF-8.
 */
package com.x7890.shortcutcreator.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
	/**
	 * All of in as UTF-8 text; in is closed.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copy(in, out);
		// Decoding once at the end keeps multi-byte characters that were split across buffer reads
		// intact.
		return out.toString("UTF-8");
	}
}

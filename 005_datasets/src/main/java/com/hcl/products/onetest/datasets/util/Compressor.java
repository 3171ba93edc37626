/*
 * Gzip-compresses all bytes read from an input stream into an output stream.
 */
package com.hcl.products.onetest.datasets.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class Compressor {

	private Compressor() {
	}

	public static void gzipIt(InputStream is, OutputStream os) throws IOException {
		// Closing this stream also closes os; is stays open.
		try (GZIPOutputStream gzis = new GZIPOutputStream(os)) {
			byte[] ba = new byte[65536];
			int len;
			while ((len = is.read(ba)) != -1) {
				gzis.write(ba, 0, len);
			}
			gzis.finish();
		}
	}
}

package com.pelrilor.cube.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for streams.
 */
public class IOUtil {

	/**
	 * Copies every byte of in to out; closes neither stream.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Stops only at end of stream. out is neither flushed nor closed.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

}

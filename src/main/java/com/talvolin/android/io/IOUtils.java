/*
 * Copies an input stream to an output stream through an 8 KB buffer until read returns -1,
 * counting the bytes in a long. copy narrows that count and gives -1 when it does not fit in an
 * int.
 */
package com.talvolin.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies the whole stream and returns the byte count, or -1 past Integer.MAX_VALUE.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}

/*
 * XORs each byte read with the next RC4 keystream byte. The constructor runs the key schedule over
 * s, and every read path draws from nextKeyByte. Skipped bytes are therefore read and deciphered
 * as well, which keeps the keystream in step with the position in the stream.
 */
package com.talvolin.android.encryption;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Deciphers an RC4 stream (the key is the UTF-8 bytes of the given string) while it is read.
 */
public class RC4InputStream extends FilterInputStream {

	private final int[] s = new int[256];
	private int i;
	private int j;

	public RC4InputStream(InputStream in, String key) {
		super(in);
		byte[] k = key.getBytes(Charset.forName("UTF-8"));
		for (int n = 0; n < 256; n++) {
			s[n] = n;
		}
		for (int n = 0, m = 0; n < 256; n++) {
			m = (m + s[n] + (k[n % k.length] & 0xff)) & 0xff;
			swap(n, m);
		}
	}

	private void swap(int a, int b) {
		int t = s[a];
		s[a] = s[b];
		s[b] = t;
	}

	private int nextKeyByte() {
		i = (i + 1) & 0xff;
		j = (j + s[i]) & 0xff;
		swap(i, j);
		return s[(s[i] + s[j]) & 0xff];
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		return b == -1 ? -1 : (b ^ nextKeyByte()) & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int n = super.read(buffer, offset, length);
		// The loop stops at offset + n, so at end of stream (n is -1) no keystream byte is drawn.
		for (int p = offset; p < offset + n; p++) {
			buffer[p] = (byte) (buffer[p] ^ nextKeyByte());
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips by reading at most 8192 bytes, so the keystream still advances past them. At end
		// of stream read returns -1, which is reported as 0.
		return Math.max(0, read(new byte[(int) Math.min(n, 8192)]));
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}

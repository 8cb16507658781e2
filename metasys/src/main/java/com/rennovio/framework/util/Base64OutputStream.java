package com.rennovio.framework.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes the bytes written to it Base64-encoded to the stream it wraps.
 */
public class Base64OutputStream extends FilterOutputStream {

	/**
	 * @param lineBreaks true to break the text into lines of 76 characters (MIME)
	 */
	public Base64OutputStream(OutputStream out, boolean lineBreaks) {
		super(lineBreaks ? Base64.getMimeEncoder().wrap(out) : Base64.getEncoder().wrap(out));
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}

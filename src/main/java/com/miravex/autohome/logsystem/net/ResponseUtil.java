package com.miravex.autohome.logsystem.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ResponseUtil {

	/**
	 * Reads a response body whole, unzipping it when contentEncoding is gzip. contentLength is -1
	 * when unknown; it only sizes the buffer.
	 */
	public static byte[] stream2Bytes(InputStream in, int contentLength, String contentEncoding)
			throws IOException {
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024);
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

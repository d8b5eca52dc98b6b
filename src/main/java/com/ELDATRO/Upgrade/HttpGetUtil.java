/*
 * Fetches a URL with one GET and returns the body decoded as UTF-8. Each read() call opens a fresh
 * connection, checks for status 200, reads to the end and disconnects, so calls never share a
 * connection.
 */
package com.ELDATRO.Upgrade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET that returns the reply body as text.
 */
public class HttpGetUtil {
	/**
	 * Ten seconds, used both for connecting and for each wait on a read.
	 */
	private static final int TIMEOUT = 10 * 1000;
	private final String mUrl;

	public HttpGetUtil(String url) {
		mUrl = url;
	}

	/**
	 * Sends the request and reads the whole body. Throws when the device cannot be reached or
	 * answers with a status other than 200.
	 */
	public String read() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + mUrl);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// The whole body is buffered before decoding, so a multibyte character split
				// across two reads stays whole.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Builds and sends one POST to a fixed URL. File parts are queued with addFileParameter; send()
 * then computes the exact body length and writes each file between its part header and a line
 * break. It ends with the closing boundary and returns the reply bytes only for status 200. Files
 * go out in the order they were added, since the map keeps insertion order, and adding the same
 * name again replaces the earlier file.
 */
package com.ELDATRO.Upgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP POST. Files added with addFileParameter are sent as multipart/form-data file parts;
 * without files the request has an empty body. The body length is sent up front (no chunked
 * encoding, which small device web servers often lack). send() returns the raw reply body.
 */
public class HttpPostUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private final String mUrl;
	/**
	 * Built from the clock so it is unlikely to appear inside file contents. It stays fixed for
	 * the object's life, so every send() uses the same boundary.
	 */
	private final String mBoundary = "----UpgradeBoundary" + System.currentTimeMillis();
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) {
		mUrl = url;
	}

	public void addFileParameter(String name, File value) {
		mFileParams.put(name, value);
	}

	public byte[] send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (mFileParams.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Even an empty body has its length fixed at 0 and its stream opened and closed,
				// so the request is complete before the status is read.
				conn.setFixedLengthStreamingMode(0);
				conn.getOutputStream().close();
			} else {
				// The declared length must match the bytes written exactly, because fixed-length
				// mode fails otherwise. Each file adds its header bytes, its file size and 2 for
				// CRLF, and the closing line is added once. Example: one 1000-byte file with a
				// 150-byte header and a closing line of 40 bytes would give 150 + 1000 + 2 + 40 =
				// 1192.
				byte[] closing = (PREFIX + mBoundary + PREFIX + LINE_END).getBytes("UTF-8");
				long length = closing.length;
				for (Map.Entry<String, File> e : mFileParams.entrySet()) {
					length += partHeader(e.getKey(), e.getValue()).length + e.getValue().length() + LINE_END.length();
				}
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
				conn.setFixedLengthStreamingMode((int) length);
				OutputStream out = conn.getOutputStream();
				try {
					for (Map.Entry<String, File> e : mFileParams.entrySet()) {
						out.write(partHeader(e.getKey(), e.getValue()));
						// copy closes each file stream itself, also when writing fails.
						copy(new FileInputStream(e.getValue()), out);
						out.write(LINE_END.getBytes("UTF-8"));
					}
					out.write(closing);
					out.flush();
				} finally {
					out.close();
				}
			}
			// A status other than 200 throws, and the reply body is then not read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + mUrl);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			return reply.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private byte[] partHeader(String name, File file) throws IOException {
		return (PREFIX + mBoundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END
				+ LINE_END).getBytes("UTF-8");
	}

	/** Copies everything and closes the input. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
}

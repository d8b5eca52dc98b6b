/*
 * String helpers that read a text file into one string, encode text to single-line Base64 and
 * decode it back as UTF-8, and URL-encode text as UTF-8.
 */
package com.prirotor.mdvr.direct.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.util.Base64;

public class Base64Utils {
	
	/**
	 * File To String
	 */
	@SuppressWarnings("resource")
	public static String file2String(File file) {
		String result = null;
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new FileReader(file));
			StringBuilder builder = new StringBuilder();
			String temp;
			// readLine drops line breaks, so lines are joined directly, e.g. "a\nb" becomes "ab".
			while ((temp = buffer.readLine()) != null)
				builder.append(temp);

			result = builder.toString();
		} catch (FileNotFoundException e) {
			// A missing file or a read error returns null rather than throwing.
			result = null;
		} catch (IOException e) {
			result = null;
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	
	/**
	 * Encodes the UTF-8 bytes of the string, then removes the line breaks that Base64.DEFAULT
	 * inserts into long output, so the result is one line.
	 */
	public static String base64Encrypt(String string) {
		byte[] mBytes = null;
		String mBase64String = null;
		try {
			mBytes = string.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return mBase64String;
		}
		if (mBytes != null) {
			mBase64String = Base64.encodeToString(mBytes, Base64.DEFAULT);
		}

		if (mBase64String.contains("\n")) {
			// The pattern matches CRLF, CR or LF, and the pieces are joined back without
			// separators.
			String[] mBaseString = mBase64String.split("\r\n|\r|\n|\n\r");
			String mBaseStrings = "";
			for (String mString : mBaseString) {
				mBaseStrings = mBaseStrings + mString;
			}
			mBase64String = mBaseStrings;
			return mBase64String;
		} else {
			return mBase64String;
		}
	}

	/**
	 * Returns null for null input or when decoding fails.
	 */
	public static String getFromBase64(String mBase64String) {
		String result = null;
		if (mBase64String != null) {
			try {
				byte[] mBytes = Base64.decode(mBase64String, Base64.DEFAULT);
				result = new String(mBytes, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns an empty string if encoding fails; spaces become "+" and other reserved characters
	 * are percent-encoded.
	 */
	public static String urlEncrypt(String string) {
		String tmpStr = "";
		try {
			tmpStr = URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tmpStr;
	}
}

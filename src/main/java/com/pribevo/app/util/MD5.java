/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex text.
 */
package com.pribevo.app.util;

import java.security.MessageDigest;

/**
 * MD5工具类: the 32 lower-case hex digits also serve as cache file names.
 */
public class MD5 {
	private MD5(){}

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff drops the sign, so byte -1 prints as "ff" rather than a negative
				// number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 exist on every platform.
			throw new RuntimeException(e);
		}
	}
}

package com.jh.common.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text with MD5 over its UTF-8 bytes into lower-case hex; toMD5 is the same call. Both
 * checked exceptions are rethrown unchecked, since every Java platform must provide MD5 and UTF-8.
 */
public class Md5Util {

	/**
	 * The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toMD5(String text) {
		return getMD5Str(text);
	}
}

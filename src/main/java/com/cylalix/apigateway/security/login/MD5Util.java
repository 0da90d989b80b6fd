package com.cylalix.apigateway.security.login;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5(String str) {
		try {
			// UTF-8 bytes are used, so the same text gives the same digest on every platform
			// default.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Two digits per byte keep leading zeros: 0x0a gives "0a". Masking undoes sign
				// extension of negative bytes.
				sb.append(Integer.toHexString((b >> 4) & 0x0f)).append(Integer.toHexString(b & 0x0f));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are always present in Java, so these checked exceptions are only
			// wrapped.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toMD5(String str) {
		return getMD5(str);
	}
}

package com.cylalix.eschoolbag.teachercontroller.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * The MD5 of the file's bytes in lower-case hex.
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// "& 0xff" stops negative bytes from sign-extending, so 0xAB prints as "ab", not
			// "ffffffab". The result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

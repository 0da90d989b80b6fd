package com.cylalix.eschoolbag.teachercontroller.util;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS5 padding; the key and the IV are the bytes of the given strings.
 */
public class DecryptUtils {

	public static byte[] desCrypto(byte[] datasource, String password, String ivstr) {
		try {
			// Any failure gives null instead of an exception, whereas decrypt throws.
			return cipher(Cipher.ENCRYPT_MODE, password, ivstr).doFinal(datasource);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] src, String password, String ivstr) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, password, ivstr).doFinal(src);
	}

	private static Cipher cipher(int mode, String password, String ivstr) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws if there are fewer. The IV must be
		// exactly 8 bytes. Both use the platform charset.
		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		AlgorithmParameterSpec iv = new IvParameterSpec(ivstr.getBytes());
		cipher.init(mode, securekey, iv);
		return cipher;
	}
}

package net.cylalix.app.eyu.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a text key, the result in Base64.
 */
public class EncryptUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static EncryptUtils instance;

	private EncryptUtils() {
	}

	public static synchronized EncryptUtils getInstance() {
		if (instance == null) {
			instance = new EncryptUtils();
		}
		return instance;
	}

	public String encode(String str, String key) {
		try {
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					keyFactory.generateSecret(new DESKeySpec(key.getBytes(UTF8))));
			return Base64.encodeToString(cipher.doFinal(str.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

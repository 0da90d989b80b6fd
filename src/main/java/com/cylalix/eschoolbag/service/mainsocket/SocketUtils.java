/*
 * Static helpers for a socket layer: compare a teacher's reported software version against 1.7.0,
 * pack a byte array into an int low byte first, and DES-encrypt a buffer with a caller-supplied
 * key and IV. The three methods share no state and can be called in any order.
 */
package com.cylalix.eschoolbag.service.mainsocket;

import android.util.Log;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SocketUtils {
    /**
     * Returns true only when the teacher version is newer than 1.7.0. If the bean is null or its
     * getter throws, the exception is swallowed, the version stays null and the result is false. A
     * component that is not a number makes Integer.parseInt throw NumberFormatException out of
     * this method, because that part is outside the try.
     */
    public static boolean isAppDESVersion(ClassSuperBean currentClassInfo) {
    	String versionNameTeacher = null;
		try {
			Log.i("xxx", "version。。。" +  currentClassInfo.getTeacherSoftwareVersion());
			versionNameTeacher = currentClassInfo.getTeacherSoftwareVersion();
		} catch (Exception e) {
			
		}
		String versionNameAndroid = "1.7.0";

		// 版本为空或与1.7.0相同时返回false
		boolean bool = false;
		if (versionNameTeacher != null && !versionNameAndroid.equals(versionNameTeacher)) {
			bool = true;
			String[] array_ThisVersion = versionNameAndroid.split("\\.");
			String[] array_OtherVersion = versionNameTeacher.split("\\.");

			int len = 1;
			if (array_ThisVersion.length < array_OtherVersion.length) {
				len = array_ThisVersion.length;
			} else {
				len = array_OtherVersion.length;
			}
			for (int i = 0; i < len; i++) {
				if (Integer.parseInt(array_OtherVersion[i]) <= Integer.parseInt(array_ThisVersion[i])) {
					if (Integer.parseInt(array_OtherVersion[i]) < Integer.parseInt(array_ThisVersion[i])) {
						return false;
					}
				} else {
					return true;
				}
			}
		}

		return bool;
	}
	
	public static int toInt(byte[] bRefArr){
        int iOutcome = 0;
        for (int i=0; i<bRefArr.length; i++) {
                byte bLoop = bRefArr[i];
                // Byte i is masked to 0..255 and shifted left by 8*i, so the first byte is least
                // significant: {0x01, 0x02} gives 0x0201 = 513. An empty array gives 0.
                iOutcome+= (bLoop & 0xFF) << (8 *i);
        }
        return iOutcome;
	}
	
	/**
	 * Encrypts with DES in CBC mode with PKCS5 padding, so the output is the input rounded up to
	 * the next multiple of 8 bytes: 5 bytes become 8, and 8 bytes become 16. If any step throws,
	 * the result is null.
	 */
	public static byte[] desCrypto(byte[] datasource,String password,String ivstr) {        
        byte[] bs = null; 
		try{
			new SecureRandom();    
	        // The key comes from the password's bytes in the platform default charset. DESKeySpec
	        // uses only the first 8 bytes and throws if there are fewer, which makes the method
	        // return null.
	        DESKeySpec desKey = new DESKeySpec(password.getBytes());    
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");    
	        SecretKey securekey = keyFactory.generateSecret(desKey);    
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");   
	        // The IV must be exactly 8 bytes once encoded, or cipher.init throws and the method
	        // returns null.
	        AlgorithmParameterSpec iv = new IvParameterSpec(ivstr.getBytes());    
	        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);    
	        bs = cipher.doFinal(datasource);    
		}catch (Exception e) {}    
        return bs;  
    }   
	
}

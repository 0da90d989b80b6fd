/*
 * Static helpers that convert between an int and a 4-byte big-endian array, plus a private
 * formatter that turns a long into hex padded to 12 digits.
 */
package net.cylalix.app.eyu.im;

public class NumberUtils {

	/**
	 * 将长整型的消息ID转换为12位的十六进制字符串（不足补0） <code>Long2String</code>
	 */
	private static String Long2String(Long l) {
		// Left-pads with zeros, so 255 gives "ff" and then "0000000000ff". Hex strings longer than
		// 12 digits are returned unchanged.
		StringBuilder sb = new StringBuilder();
		String tmp = Long.toHexString(l);
		if (tmp.length() < 12) {
			for (int i = 0; i < 12 - tmp.length(); i++) {
				sb.append("0");
			}

		}
		sb.append(tmp);
		return sb.toString();
	}

	/**
	 * 整型数字转换为4字节数组（高位在前）
	 */
	public static byte[] intToByte4(int number) {
		byte[] byteArray =new byte[4];
		// Two's complement is kept: 258 gives {0,0,1,2}, and -1 gives four 0xFF bytes.
		byteArray[0] =(byte) ((number >> 24) & 0xFF); 
        byteArray[1] = (byte) ((number >> 16) & 0xFF);     
        byteArray[2] = (byte) ((number >> 8) & 0xFF);   
        byteArray[3] = (byte) (number & 0xFF); 
        return byteArray;

	}
	public static int byte4ToInt(byte[] byteArr) {
		int[] number= new int[4];
		// Masking with 0xFF stops sign extension, so (byte)0xFF adds 255 rather than -1. The array
		// needs at least four bytes, and only the first four are read.
		number[0] = byteArr[0] & 0xFF;
        number[1] = byteArr[1] & 0xFF;
        number[2] = byteArr[2] & 0xFF;
        number[3] = byteArr[3] & 0xFF;
        number[0] <<= 24; 
        number[1] <<= 16;
        number[2] <<= 8;
        number[3] <<= 0;
        return number[0] | number[1] | number[2] | number[3];

	}
}

package com.cylalix.eschoolbag.teachercontroller.util;

/**
 * Byte order of the classroom socket protocol: little-endian, lowest byte first.
 */
public class NetUtil {

	public static byte[] int2byteArray_spin(int value) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			// For example, 0x12345678 gives 78 56 34 12. The shift is arithmetic, so -1 gives FF
			// FF FF FF.
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	public static byte[] shortToByte(short value) {
		// Same order in two bytes: 0x1234 gives 34 12.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}

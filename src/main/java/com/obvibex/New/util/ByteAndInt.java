/*
 * Converts between ints or shorts and byte arrays. For decoding, type 1 reads big-endian, type 0
 * reads little-endian, and any other type yields 0. For encoding, type 1 writes big-endian and
 * every other value writes little-endian. Decoding keeps the most significant byte signed, so
 * negative values come back negative.
 */
package com.obvibex.New.util;

public class ByteAndInt {

	/**
	 * byte[] -> int，type 为 1 时按大端，为 0 时按小端
	 * */
	public static final int byteArray2Int(byte[] byteArray, int type) {
		int value = 0;
		// A type other than 0 or 1 skips both loops and returns 0.
		if (type == 1) {
			for (int index = 0; index < byteArray.length; index++) {
				int shift = (byteArray.length - 1 - index) * 8;
				if (index == 0) {
					// The first byte is the most significant and is added unmasked, so its sign
					// extends. For example, {0xFF, 0xFE} gives (-1 << 8) + 0xFE = -2.
					value += byteArray[index] << shift;
				} else {
					// Lower bytes are masked to 0..255 so they add without sign extension.
					value += (byteArray[index] & 0x0FF) << shift;
				}
			}
		} else if (type == 0) {
			for (int index = 0; index < byteArray.length; index++) {
				int shift = index * 8;
				if (index != byteArray.length - 1) {
					value += (byteArray[index] & 0x0FF) << shift;
				} else {
					// In little-endian the last byte is the most significant and stays signed. For
					// example, {0x34, 0x12} gives 0x34 + (0x12 << 8) = 0x1234.
					value += byteArray[index] << shift;
				}
			}
		}
		return value;
	}

	/**
	 * byte[] -> short，type 为 1 时按大端，为 0 时按小端
	 * */
	public static final int byteArray2Short(byte[] byteArray, int type) {
		// Same arithmetic as byteArray2Int, returned as an int. For a 2-byte array the result lies
		// between -32768 and 32767.
		int value = 0;
		if (type == 1) {
			for (int index = 0; index < byteArray.length; index++) {
				int shift = (byteArray.length - 1 - index) * 8;
				if (index == 0) {
					value += byteArray[index] << shift;
				} else {
					value += (byteArray[index] & 0x0FF) << shift;
				}
			}
		} else if (type == 0) {
			for (int index = 0; index < byteArray.length; index++) {
				int shift = index * 8;
				if (index != byteArray.length - 1) {
					value += (byteArray[index] & 0x0FF) << shift;
				} else {
					value += byteArray[index] << shift;
				}
			}
		}
		return value;
	}

	/**
	 * short -> byte[]
	 * */
	public static byte[] short2ByteArray(short dataShort, int type) {
		byte[] bytes = new byte[2];
		for (int index = 0; index < bytes.length; index++) {
			int shift;
			if (type == 1) {
				shift = (bytes.length - 1 - index) * 8;
			} else {
				shift = index * 8;
			}

			// The shift is applied before the & mask; the short sign-extends to int, but only the
			// low 8 bits are kept. For example, 0x1234 with type 1 gives {0x12, 0x34}.
			bytes[index] = (byte) (dataShort >> shift & 0xFF);
		}
		return bytes;
	}

	/**
	 * int -> byte
	 * */
	public final static byte int2Byte(int value) {
		return (byte) (value & 0xFF);
	}

	/**
	 * byte -> int
	 * */
	public final static int byte2Int(byte value) {
		// The mask turns a signed byte into 0..255, so (byte) 0xFF gives 255 rather than -1.
		return value & 0xFF;
	}

	/**
	 * int -> byte[]
	 * */
	public static byte[] int2ByteArray(int dataInt, int type) {
		byte[] bytes = new byte[4];
		for (int index = 0; index < bytes.length; index++) {
			int shift;
			if (type == 1) {
				shift = (bytes.length - 1 - index) * 8;
			} else {
				shift = index * 8;
			}

			// Same byte order rule as short2ByteArray over 4 bytes. For example, 1 with type 0
			// gives {1, 0, 0, 0}.
			bytes[index] = (byte) (dataInt >> shift & 0xFF);
		}
		return bytes;
	}

}

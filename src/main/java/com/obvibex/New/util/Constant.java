/*
 * Holds a fixed header byte array and formats an int as dotted IPv4 text, lowest byte first.
 */
package com.obvibex.New.util;

public final class Constant {
	public final static byte[] PKG_H = "XXXCID".getBytes();

	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

}

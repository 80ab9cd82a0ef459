package com.lordara.pki.util;

public class Hex {
	/** Lower-case hex digits, no separators. */
	public static String dumpHex(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}
}

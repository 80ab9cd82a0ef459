package com.lordara.core.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {
	/** One line, no line breaks. */
	public static byte[] encode(byte[] data) throws IOException {
		return Base64.getEncoder().encode(data);
	}

	/** Line breaks and other characters outside the Base64 alphabet are skipped. */
	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}

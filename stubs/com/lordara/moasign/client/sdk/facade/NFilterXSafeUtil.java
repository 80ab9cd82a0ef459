// Stand-in: the NFilter secure keypad's decryption (an outside vendor's, not served). No NFilter
// keypad is in this build, so every call refuses; MoaSignCommon reports that as error 2022.
package com.lordara.moasign.client.sdk.facade;

public class NFilterXSafeUtil {
	public static String deriveSignKey() throws Exception {
		throw new UnsupportedOperationException("No NFilter keypad in this build");
	}

	public static String decryptAes(String key, String value) throws Exception {
		throw new UnsupportedOperationException("No NFilter keypad in this build");
	}
}

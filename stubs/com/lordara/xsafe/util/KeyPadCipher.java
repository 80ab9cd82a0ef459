// Stand-in: the decryptor of a secure keypad's encrypted input. The keypad that encrypts for it
// is not in this build, so there is no such input to decrypt: every call refuses.
package com.lordara.xsafe.util;

public class KeyPadCipher {
	public static String decryptToString(String encrypted, boolean isPrivateKey) throws Exception {
		throw new UnsupportedOperationException("No secure keypad in this build");
	}

	public static char[] decryptToChars(char[] encrypted, int encType) throws Exception {
		throw new UnsupportedOperationException("No secure keypad in this build");
	}
}

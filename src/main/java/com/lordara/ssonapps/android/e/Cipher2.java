/*
 * String-to-string cipher contract; CryptoManager.getCipher returns the Seed128Cipher
 * implementation.
 */
package com.lordara.ssonapps.android.e;

public interface Cipher2 {
	
	String encrypt(String src);
	
	String decrypt(String src);

}

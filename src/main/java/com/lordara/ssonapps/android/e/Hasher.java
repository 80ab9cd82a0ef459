/*
 * String digest contract; CryptoManager.getHasher returns the Sha256Hasher implementation.
 */
package com.lordara.ssonapps.android.e;

public interface Hasher {
	
	String digest(String src);
	
}

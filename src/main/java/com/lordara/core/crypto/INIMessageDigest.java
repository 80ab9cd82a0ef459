/*
 * Hashes a byte array in one call with the named algorithm, which is looked up in INICipher's
 * BouncyCastle provider.
 */
package com.lordara.core.crypto;

import java.security.MessageDigest;

public class INIMessageDigest {
	public byte[] doDigest(byte[] data, String alg) throws Exception {
		return MessageDigest.getInstance(alg, INICipher.PROVIDER).digest(data);
	}
}

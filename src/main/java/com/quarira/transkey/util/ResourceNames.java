package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

import java.security.NoSuchAlgorithmException;

/**
 * Holds hidden strings (handed on to PopupWindows.unscramble) and derives keys from passphrases.
 */
public class ResourceNames {
	public static String unscramble(String str) {
		return PopupWindows.unscramble(str);
	}

	public static String decode(String str) {
		return PopupWindows.unscramble(str);
	}

	/**
	 * PBKDF2 (PKCS #5 v2) with the HMAC of the named digest; the salt may be empty.
	 */
	public static byte[] deriveKey(String algorithm, byte[] password, byte[] salt, int iterations, int keyLength)
			throws Exception {
		Digest digest = DigestFactory.getDigest(algorithm);
		if (digest == null) {
			throw new NoSuchAlgorithmException(algorithm);
		}
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
		generator.init(password, salt, iterations);
		return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
	}
}

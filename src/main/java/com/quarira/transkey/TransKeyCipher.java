package com.quarira.transkey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the keypad's input blocks with a 16-byte secure key, block by block (ECB, no padding),
 * in the block cipher it is named for ("SEED" by default), on BouncyCastle.
 */
public class TransKeyCipher {
	private static final Provider PROVIDER = new BouncyCastleProvider();

	private final String algorithm;
	private byte[] secureKey;

	public TransKeyCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public void generateSecureKey() {
		secureKey = new byte[16];
		new SecureRandom().nextBytes(secureKey);
	}

	public byte[] getSecureKey() {
		return secureKey;
	}

	public void setSecureKey(byte[] secureKey) {
		this.secureKey = secureKey;
	}

	public byte[] encryptData(byte[] data, int length) {
		return process(Cipher.ENCRYPT_MODE, data, length);
	}

	public byte[] decryptData(byte[] data, int length) {
		return process(Cipher.DECRYPT_MODE, data, length);
	}

	private byte[] process(int mode, byte[] data, int length) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding", PROVIDER);
			cipher.init(mode, new SecretKeySpec(secureKey, algorithm));
			return cipher.doFinal(data, 0, length);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String asHexString(byte[] bytes) {
		return Hex.toHexString(bytes);
	}

	/** Decodes one entry of a key table (TransKeyActivity.STRING_TABLE4..9) to its character. */
	public static int DEC_WORD(int word) {
		return PopupWindows.unscramble(String.valueOf((char) word)).charAt(0);
	}
}

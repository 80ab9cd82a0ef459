package com.lordara.core.crypto;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Symmetric ciphers (SEED, AES, ...) through BouncyCastle, the provider all IniSafe crypto uses.
 */
public class INICipher {
	public static final Provider PROVIDER = new BouncyCastleProvider();

	/** alg is a transformation such as "SEED/CBC/PKCS5Padding". */
	public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(alg, PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg.split("/")[0]), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}

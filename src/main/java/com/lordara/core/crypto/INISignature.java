package com.lordara.core.crypto;

import java.security.PrivateKey;
import java.security.Signature;

public class INISignature {
	/** alg is a signature name such as "SHA256withRSA". */
	public byte[] doSign(PrivateKey key, byte[] data, String alg) throws Exception {
		Signature signature = Signature.getInstance(alg, INICipher.PROVIDER);
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}
}

package com.lordara.xsafe.iniplugin;

import java.security.cert.X509Certificate;

/**
 * The outcome of a CA request: the new user certificate with its private key encrypted for the
 * certificate store (PKCS#8, seedCBCWithSHA1), or, for a local deletion, only whether it worked.
 */
public class CMPResult {
	boolean success;
	X509Certificate userCert;
	byte[] encPrivateKey;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public X509Certificate getX509UserCert() {
		return userCert;
	}

	public byte[] getEncPrivateKey() {
		return encPrivateKey;
	}
}

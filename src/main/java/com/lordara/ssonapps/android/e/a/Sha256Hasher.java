/*
 * Adapts Sha256Digest to the Hasher interface, returning a lowercase hex SHA-256 digest of a
 * string.
 */
package com.lordara.ssonapps.android.e.a;

import com.lordara.ssonapps.android.e.Hasher;

public class Sha256Hasher implements Hasher {

	public String algorithm=null;
	
	public Sha256Hasher(String algorithm){
		setAlgorithm(algorithm);
	}

	@Override
	public String digest(String src) {
		String result = null;

		// Any other algorithm name, null included, returns null; "SHA256" gives 64 hex characters.
		if ("SHA256".equals(algorithm)) {
			Sha256Digest sha256Digest = new Sha256Digest();
			// The bytes use the platform default charset.
			byte[] msg = src.getBytes();

			sha256Digest.update(msg, 0, msg.length);
			byte[] msgDigest = sha256Digest.finish();

			System.out.println("SHA256 Msg Digest(Hex): "+ Sha256Digest.toHexString(msgDigest));

			result = Sha256Digest.toHexString(msgDigest);
		}
		return result;
	}

	public String getAlgorithm() {
		return algorithm;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	

	
	
}

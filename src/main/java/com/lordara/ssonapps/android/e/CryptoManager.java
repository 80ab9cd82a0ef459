/*
 * Holds one lazily created CryptoManager, hands out hashers and ciphers, and computes Base64 HMAC
 * text. The HMAC algorithm name lives in a static field that setAlgorithm writes, so toText uses
 * whatever choice any caller made last. toText maps that name to a Mac name, for example
 * HMACwithMD5 to HmacMD5.
 */
package com.lordara.ssonapps.android.e;

import android.util.Base64;
import android.util.Log;

import com.lordara.ssonapps.android.e.a.Sha256Hasher;
import com.lordara.ssonapps.android.e.a.Seed128Cipher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoManager {
	/**
	 * Static, so it is shared by all instances, and only setAlgorithm writes it.
	 */
	public static String algorithm;

	public CryptoManager() {
		setAlgorithm("SHA256");
	}

	public static CryptoManager instance;
	public static CryptoManager getInstance() {

		if (instance == null) {
			instance = new CryptoManager();
		}
		return instance;
	}

	/**
	 * Any input other than "MD5", null included, falls back to the SHA-256 variant.
	 */
	public void setAlgorithm(String algorithm) {
		if ("SHA256".equals(algorithm)) {
			CryptoManager.algorithm = "HMACwithSHA256";
		} else if ("MD5".equals(algorithm)) {
			CryptoManager.algorithm = "HMACwithMD5";
		} else {
			CryptoManager.algorithm = "HMACwithSHA256";
		}
		Log.d("CryptoManager", CryptoManager.algorithm);
	}

	public Hasher getHasher(String algorithm) {
		return new Sha256Hasher(algorithm);
	}

	public Cipher2 getCipher(String algorithm) {
		return new Seed128Cipher(algorithm);
	}

	public String toText(String src)  {
		String result = null;

		// the HMAC of src under the app's key, by the algorithm set (HMACwithSHA256 -> HmacSHA256)
		try {
			Mac mac = Mac.getInstance(algorithm.replace("HMACwith", "Hmac"));
			mac.init(new SecretKeySpec(KeyMaterial.getInstance().getKey(), mac.getAlgorithm()));
			// Base64.DEFAULT ends its output with a newline, and trim strips it; any failure is
			// logged and leaves null.
			result = new String(Base64.encode(mac.doFinal(src.getBytes()), Base64.DEFAULT)).trim();
		} catch (Exception e) {
			Log.e("CryptoManager", e.getMessage(), e);
		}

		return result;
	}

	


}

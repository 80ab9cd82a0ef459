package com.lordara.ssonapps.android.e;

import android.util.Log;

import com.lordara.ssonapps.android.e.a.Sha256Hasher;
import com.lordara.ssonapps.android.e.a.Seed128Cipher;

public class CryptoManager {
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
		Hasher hasher = new Sha256Hasher(algorithm);

		return hasher;
	}

	public Cipher2 getCipher(String algoritm) {
		Cipher2 cipher = new Seed128Cipher(algoritm);
		return cipher;
	}

	public String toText(String src)  {
		String result = null;

		result = new String((byte[]) null).trim();

		return result;
	}

	


}

package com.lordara.ssonapps.android.e;

import org.bouncycastle.util.encoders.Hex;

/** The app's own SEED-128 key and CBC IV (16 bytes each), also the key of the cookie HMAC. */
public class KeyMaterial {

	public static KeyMaterial instance = null;

	public final byte[] key = Hex.decode("0941341e84b3d4f68379a5151158463e");
	public final byte[] iv = Hex.decode("ee944a5287af86568cd0098594f896d9");

	public static KeyMaterial getInstance() {
		if (instance == null) {
			instance = new KeyMaterial();
		}
		return instance;
	}

	public byte[] getKey() {
		return key.clone();
	}

	public byte[] getIv() {
		return iv.clone();
	}
}

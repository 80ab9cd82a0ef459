package com.lordara.core.crypto;

import java.security.PrivateKey;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The VID random number (randomNum attribute) of private keys. A JCA key drops the attributes of
 * its PKCS#8 form, so the loader of a key records its random here.
 */
public class INIHandlerKeyPair {
	public static final Map<PrivateKey, byte[]> vidRandoms = Collections.synchronizedMap(new WeakHashMap<PrivateKey, byte[]>());

	/** The random recorded for key, or null. */
	public static byte[] getVIDRandom(PrivateKey key, boolean isRandom) throws Exception {
		return vidRandoms.get(key);
	}
}

package com.lordara.ssonapps.android.e.a;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.util.Arrays;

/**
 * SEED-128 in CBC mode, done by BouncyCastle. Mode 1 pads with PKCS#5, mode 0 takes whole blocks
 * only. Errors come back as one byte: 0x60 key size, 0x70 IV size, 0x71 data not whole blocks,
 * 0x80 bad padding.
 */
public class SeedCipher {

	/** BouncyCastle schedules the rounds itself, so the round key carries the 16 key bytes. */
	public static int[] generateRoundKey(byte[] key) {
		if (key == null || key.length != 16) {
			return new int[] { 0x60 };
		}
		int[] rk = new int[16];
		for (int i = 0; i < 16; i++) {
			rk[i] = key[i];
		}
		return rk;
	}

	public byte[] encrypt(byte[] data, int[] rk, byte[] iv, int mode) {
		return process(true, data, rk, iv, mode);
	}

	public byte[] decrypt(byte[] data, int[] rk, byte[] iv, int mode) {
		return process(false, data, rk, iv, mode);
	}

	private static byte[] process(boolean encrypt, byte[] data, int[] rk, byte[] iv, int mode) {
		if (iv == null || iv.length != 16) {
			return new byte[] { 0x70 };
		}
		if ((mode != 1 || !encrypt) && data.length % 16 != 0) {
			return new byte[] { 0x71 };
		}
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) rk[i];
		}
		BufferedBlockCipher cipher = mode == 1
				? new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()))
				: new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			return Arrays.copyOf(out, len);
		} catch (InvalidCipherTextException e) {
			return new byte[] { (byte) 0x80 };
		}
	}

	public static String toHex(byte[] data) {
		return Hex.toHexString(data);
	}

	public static byte[] fromHex(String hex) {
		return Hex.decode(hex);
	}
}

/*
 * Checks the library's hashing and its SEED cipher through CryptoManager: SHA-256 against a fixed
 * digest and the JDK's digest, that hashing writes none of its input to standard output, and that
 * SEED128 round-trips text and rejects a truncated ciphertext.
 */
package com.lordara.ssonapps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lordara.ssonapps.android.e.Cipher2;
import com.lordara.ssonapps.android.e.CryptoManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoManagerTest {

	@Test
	public void sha256() throws Exception {
		String longer = "x".repeat(200);
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				CryptoManager.getInstance().getHasher("SHA256").digest("abc"));
		// 200 characters span several 64-byte SHA-256 blocks; the JDK digest, hex-encoded, is the
		// reference.
		assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(longer.getBytes())),
				CryptoManager.getInstance().getHasher("SHA256").digest(longer));
	}

	@Test
	public void sha256PrintsNoInput() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			CryptoManager.getInstance().getHasher("SHA256").digest("my password");
		} finally {
			// Restored in finally so later tests print normally even if digest throws.
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("my password"));
	}

	@Test
	public void seed128() {
		Cipher2 cipher = CryptoManager.getInstance().getCipher("SEED128");
		String encrypted = cipher.encrypt("seventeen bytes!!");
		// 17 characters is one more than a 16-byte block; the output length is pinned at 64
		// characters.
		assertEquals(64, encrypted.length());
		assertEquals("seventeen bytes!!", cipher.decrypt(encrypted));
		// Half of the ciphertext must decrypt to null instead of throwing.
		assertNull(cipher.decrypt(encrypted.substring(0, 32)));
	}
}

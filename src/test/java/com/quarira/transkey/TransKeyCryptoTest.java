/*
 * Checks the keypad library's crypto helpers against fixed outputs and JDK references: SEED
 * encryption and decryption of one block, PBKDF2 key derivation, and HMAC-SHA1.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.quarira.transkey.b.Hmac;
import com.quarira.transkey.util.ResourceNames;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TransKeyCryptoTest {
	@Test
	public void cipherEncryptsABlockWithSeedAndDecryptsIt() {
		TransKeyCipher cipher = new TransKeyCipher("SEED");
		cipher.setSecureKey(new byte[16]);
		byte[] block = Hex.decode("000102030405060708090a0b0c0d0e0f");

		// The length argument 16 covers exactly the one SEED block.
		byte[] encrypted = cipher.encryptData(block, 16);

		// The ciphertext is pinned as a hex string and must decrypt back to the same block.
		assertEquals("5ebac6e0054e166819aff1cc6d346cdb", TransKeyCipher.asHexString(encrypted));
		assertArrayEquals(block, cipher.decryptData(encrypted, 16));
	}

	@Test
	public void keyDerivationIsPbkdf2AndStopsAtTheHiddenAlgorithmName() throws Exception {
		byte[] password = "passphrase".getBytes("UTF-8");
		byte[] salt = Hex.decode("0102030405060708");
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("passphrase".toCharArray(), salt, 1000, 128)).getEncoded();

		// The 16-byte result must equal the JDK's PBKDF2WithHmacSHA1 at 128 bits with the same
		// salt and 1000 iterations.
		assertArrayEquals(expected, ResourceNames.deriveKey("SHA-1", password, salt, 1000, 16));
		// An empty salt still yields the requested 16 bytes.
		assertEquals(16, ResourceNames.deriveKey("SHA-1", password, new byte[] {}, 1024, 16).length);

		TransKeyWebCtrl ctrl = new TransKeyWebCtrl(Robolectric.buildActivity(Activity.class).setup().get());
		// generateKey with the same inputs is expected to throw NoSuchAlgorithmException instead
		// of returning a key.
		assertThrows(NoSuchAlgorithmException.class, () -> ctrl.generateKey(password, salt, 1000));
	}

	@Test
	public void hmacMatchesHmacSha1() throws Exception {
		byte[] key = Hex.decode("00112233445566778899aabbccddeeff");
		String message = "5ebac6e0054e166819aff1cc6d346cdb";
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));

		// The hex string is MACed as its text bytes, not decoded, and the result must equal
		// HmacSHA1 under the same key.
		assertArrayEquals(mac.doFinal(message.getBytes()), Hmac.compute(message, key, 16));
	}
}

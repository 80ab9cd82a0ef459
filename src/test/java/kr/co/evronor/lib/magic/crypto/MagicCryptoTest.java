/*
 * Checks MagicCrypto.encrypt by decrypting its output with a fresh mCryptoApi engine set to the
 * same key. The plain bytes must equal the test's own quality-100 JPEG of the same red 8x8 bitmap.
 */
package kr.co.evronor.lib.magic.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvano.crypto.mCryptoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MagicCryptoTest {
	@Test public void encryptGivesTheBitmapsJpegUnderTheKey() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		byte[] enc = MagicCrypto.encrypt("card-key", bitmap);

		mCryptoApi engine = new mCryptoApi();
		engine.MvCrypto_CreateObject("test", "test");
		engine.MvCrypto_SetKey("card-key");
		// The test takes 0 as the engine's success code for decryption; the decrypted bytes are
		// then read with getDecDataValue.
		assertEquals(0, engine.MvCrypto_DecData2Data(enc));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		assertArrayEquals(jpeg.toByteArray(), engine.getDecDataValue());
	}
}

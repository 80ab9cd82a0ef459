/*
 * Compresses a bitmap to full-quality JPEG bytes and passes them through an mCryptoApi object. It
 * returns the encrypted bytes, or null when any step fails or throws.
 */
package kr.co.evronor.lib.magic.crypto;

import android.graphics.Bitmap;

import com.renvano.crypto.mCryptoApi;

import java.io.ByteArrayOutputStream;

public class MagicCrypto {

	private static byte[] bitmapToByteArray(Bitmap b) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		return baos.toByteArray();
	}
	
	public static byte[] encrypt(String key, Bitmap b) {
		byte[] in = bitmapToByteArray(b);
		mCryptoApi crypto = new mCryptoApi();
		try {
			// Creation reports failure as 0, while the later calls report failure as any non-zero
			// value.
			if (crypto.MvCrypto_CreateObject("1234", "1234") == 0) {
				return null;
			}
			
			if (crypto.MvCrypto_SetKey(key) != 0) {
				return null;
			}
			
			if (crypto.MvCrypto_EncData2Data(in, 0) != 0) {
				return null;
			}
			
			return crypto.getEncDataValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

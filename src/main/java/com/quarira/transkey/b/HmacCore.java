/*
 * Computes an HMAC with Sha1. The key is fitted to a 64-byte block and XORed with 0x36 and 0x5C,
 * and the result is the 20-byte digest of the outer pad plus the digest of the inner pad plus the
 * message bytes.
 */
package com.quarira.transkey.b;

public class HmacCore
{
	public static byte[] compute( String msg, byte[] key, int keyLength )
	{
		byte[] ipad = new byte[64];
		byte[] opad = new byte[64];
		byte[] keyBlock = new byte[64];
		Sha1 algo;

		algo = new Sha1();

		// keys longer than the block size are replaced by their digest
		if( keyLength > 64 )
		{
			// A key over 64 bytes is replaced by the 20-byte digest of the whole key array.
			byte[] newKey = algo.digest(key);

			keyLength = newKey.length;

			for(int i=0; i<keyLength; ++i)
			{
				keyBlock[i] = newKey[i];
			}
		}
		else
		{
			System.arraycopy(key, 0, keyBlock, 0, keyLength );

		}

		while (keyLength < 64)
			keyBlock[keyLength++] = 0x00;


		for(int i=0; i<64; ++i)
		{

			ipad[i] = (byte)(keyBlock[i] ^ 0x36);
			opad[i] = (byte)(keyBlock[i] ^ 0x5C);
		}

		byte[] ba = concat(opad, algo.digest(concat(ipad, msg.getBytes())));
		byte[] hmac = algo.digest(ba);

		return hmac;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];

		for(int i=0; i<a.length; ++i)
		{

			result[i] = a[i];
		}

		for(int i=0; i<b.length; ++i)
		{

			result[a.length+i] = b[i];
		}

		return result;
	}
}

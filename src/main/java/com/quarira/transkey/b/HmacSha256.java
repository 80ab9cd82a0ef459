/*
 * Computes a MAC over the value's default-charset bytes with javax.crypto.Mac, using an algorithm
 * name from PopupWindows.unscramble.
 */
package com.quarira.transkey.b;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.a.DebugLog;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 
{
	private static final String TAG = "SSCrypto_HMACSHA256";

	public static byte[] hmacSha256(String value, byte[] key)
	{
		try
		{
			Mac sha256 = Mac.getInstance(PopupWindows.unscramble(""));
			SecretKeySpec secret_key = new SecretKeySpec(key, PopupWindows.unscramble(""));
			sha256.init(secret_key);

			return sha256.doFinal(value.getBytes());
		}	
		catch (Exception ex)
		{
			// Any failure, including a null or empty key, is logged and yields null.
			DebugLog.logDebug(TAG, ex.getMessage());
		}
		
		return null;
	}
	

	
	
}

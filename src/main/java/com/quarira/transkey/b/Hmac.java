package com.quarira.transkey.b;

public class Hmac
{
	private static final String ALGORITHM_PREFIX = "SSCrypto_HMACSHA";
	private static final int BLOCK_SIZE = 64;
	private static final int DIGEST_LENGTH = 40;

	/**
	 * HMAC 메시지 인증 코드 생성
	 */
	public static byte[] compute( String msg, byte[] key, int keyLength )
	{

		return HmacCore.compute( msg, key, keyLength );
	}

	/**
	 * 다이제스트 길이 반환
	 */
	public static int getDigestLength()
	{

		return DIGEST_LENGTH;
	}
} // end class Hmac

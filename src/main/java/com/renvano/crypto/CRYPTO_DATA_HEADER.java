/*
 * Package-private record whose constructor presizes its four array fields; the scalar fields keep
 * Java's default zero values.
 */
package com.renvano.crypto;

class CRYPTO_DATA_HEADER
{
	int[] Magic;
	int Major;
	int Minor;
	int Temp;
	byte[] KeyIndex;
	long OriginalSize;
	int BlockSize;
	int reserved[];
	byte Data[];
	
	
	CRYPTO_DATA_HEADER()
	{
		Magic = new int[2];
		KeyIndex = new byte[4];
		reserved = new int[3];
		Data = new byte[4];
	}	
	
}

/*
 * The constructor presizes Key and pdwRoundKey; SeedHeader stays null until assigned.
 */
package com.renvano.crypto;

class LIST_HEADER
{
	byte[] Key;
	int[][] pdwRoundKey;
	boolean bKeySet;
	CRYPTO_DATA_HEADER SeedHeader;
	int dwErrorCode;

	LIST_HEADER()
	{
		Key = new byte[20];
		pdwRoundKey = new int[4][48];
	}
}

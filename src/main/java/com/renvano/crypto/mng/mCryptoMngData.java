package com.renvano.crypto.mng;

import com.renvano.crypto.mCryptoData;

/**
 * The result fields and getters of mCryptoMngApi; they stand in mCryptoData.
 */
public class mCryptoMngData extends mCryptoData
{
}

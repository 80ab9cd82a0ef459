/*
 * Package-private pair of string fields with no behaviour of its own.
 */
package com.renvano.crypto.mng;

class CRYPTO_SET_KEY
{
    String		setKey;
    String		setIndex;
}

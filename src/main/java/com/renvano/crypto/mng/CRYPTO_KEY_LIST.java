/*
 * Package-private holder of three string fields, with no behaviour.
 */
package com.renvano.crypto.mng;

class CRYPTO_KEY_LIST
{
    String		cryptoCurrent;
    String		cryptoKey;
    String		cryptoIndex;
}

/*
 * Read-only accessors over protected fields that only subclasses or same-package code can set;
 * each getter returns the stored reference itself, so arrays are not copied and values are null
 * until assigned.
 */
package com.renvano.crypto;

public class mCryptoData
{
    protected String strSetIndex;
	protected String strSetEnc;
	protected byte[] bytSetEnc;
	protected String strSetDec;
	protected byte[] bytSetDec;
	
    public String getIndexValue()
    {
    	return strSetIndex;
    }
    public String getEncStrValue()
    {
    	return strSetEnc;
    }
    public byte[] getEncDataValue()
    {
    	return bytSetEnc;
    }
    public String getDecStrValue()
    {
    	return strSetDec;
    }
    public byte[] getDecDataValue()
    {
    	return bytSetDec;
    }   
}

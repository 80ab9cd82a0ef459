package com.lordara.vendor.kica;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF extends PBKDF1 {

	public int keyLength = 0;
	
	/**
	 * Create a key derivation object.
	 *
	 * @param pwd Password to derive a key from
	 * @param pbeParam Salt and Iteration count to use for the operation
	 * @param md Underline hash function
	 * @param keyBits Key length to be derived 
	 *
	 * @exception InvalidParameter on invalid parameter
	 */
	public PBKDF(PBEKey pwd, PBEParameterSpec pbeParam,
		MessageDigest md, int keyBits) throws InvalidParameterException {
		super(pwd, pbeParam, md);
		keyLength = keyBits; 
	}

	/**
	 * Create a key derivation object.
	 *
	 * @param pwd Password to derive a key
	 * @param pbeParam Salt and Iteration count to use for the operation
	 * @param md Underline hash function
	 * @param dLen Key length to be derived
	 * @param keyBits Key length of each key to be derived
	 *
	 * @exception InvalidParameter on invalid parameter
	 */
	public PBKDF(PBEKey pwd, PBEParameterSpec pbeParam, MessageDigest md,
		int dLen, int keyBits) throws InvalidParameterException {
		super(pwd, pbeParam, md, dLen);
		keyLength = keyBits; 
	}

	/**
	 * Derive a key. 
	 *
	 * @return Key bytes
	 */
	@Override
	public byte[] process() {
		// Derives dkLen bytes. Example with SHA-1 (20 bytes), keyLength 16, dkLen 32: dk takes
		// bytes 0-15 of the iterated hash, then the first 16 bytes of the hash of its bytes 16-19.
		messageDigest.update(password);
		messageDigest.update(salt);
		byte[] hashedInit = messageDigest.digest();
		// A count of 1 or less hashes once.
		for ( int i = 1 ; i < iterationCount ; i++ )
			hashedInit = messageDigest.digest(hashedInit);
		
		byte[] dk = new byte[dkLen];
		
		// keyLength counts bytes and must not exceed the digest length or dkLen; dkLen-keyLength
		// must also fit in one digest, or this method throws.
		System.arraycopy(hashedInit, 0, dk, 0, keyLength);
			
		int ivDataLen = messageDigest.getDigestLength() - keyLength; 
		byte[] ivHashIn = new byte[ivDataLen];
			
		System.arraycopy(hashedInit, keyLength, ivHashIn, 0, ivDataLen);
		byte[] lastHash = messageDigest.digest(ivHashIn);

		System.arraycopy(lastHash, 0, dk, keyLength, dkLen-keyLength);

		// clear
		for ( int i = 0 ; i < hashedInit.length ; i++ )
			hashedInit[i] = 0;
		// The password field is zeroed, so each object derives once.
		for ( int i = 0 ; i < password.length ; i++ )
			password[i] = 0;

		return dk;
	}

	/**
	 * Set a message digest algorithm
	 *
	 * @param md Underlying message digest algorithm
	 *
	 * @exception InvalidParameter on invalid parameter
	 */
	@Override
	public void setMD(MessageDigest md) throws InvalidParameterException {
		messageDigest = md;
		int mdLen = md.getDigestLength();
		// 0 means one digest length; the cap is two, e.g. 64 bytes for SHA-256.
		if ( dkLen == 0 ) {
			dkLen = mdLen;
		} else {
			if ( dkLen > 2*mdLen )
				throw new InvalidParameterException(
					"Derived Key length must be shorter than message digest algorithm output plus cipher keyLength");
		}
	}

}

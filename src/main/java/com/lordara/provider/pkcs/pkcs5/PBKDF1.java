/*
 * Copies the encoded password, salt, iteration count and output length at construction. process()
 * then hashes the password and salt once and rehashes the result iterationCount-1 more times. The
 * result is cut to dkLen.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * PBKDF1 of PKCS #5 (RFC 8018, 5.1): T = H^c(P || S), the key is the first dkLen bytes of T.
 */
public class PBKDF1 {
	protected byte[] password;
	protected byte[] salt;
	protected int iterationCount;
	protected int dkLen;
	protected MessageDigest messageDigest;

	public PBKDF1(PBEKey pwd, PBEParameterSpec pbeParam, MessageDigest md) throws InvalidParameterException {
		this(pwd, pbeParam, md, 0);
	}

	/** dLen 0 derives one digest length. */
	public PBKDF1(PBEKey pwd, PBEParameterSpec pbeParam, MessageDigest md, int dLen) throws InvalidParameterException {
		password = pwd.getEncoded();
		salt = pbeParam.getSalt();
		iterationCount = pbeParam.getIterationCount();
		dkLen = dLen;
		// setMD must run after dkLen is assigned, because it either fills in that length or checks
		// it against the digest size.
		setMD(md);
	}

	public byte[] process() {
		messageDigest.update(password);
		// digest(salt) finishes the first hash over password||salt and resets the digest for the
		// next round.
		byte[] t = messageDigest.digest(salt);
		// An iteration count of 0 or 1 both give a single hash.
		for (int i = 1; i < iterationCount; i++)
			t = messageDigest.digest(t);
		// With SHA-1 and dLen 16, the first 16 of the 20 digest bytes are returned.
		return Arrays.copyOf(t, dkLen);
	}

	public void setMD(MessageDigest md) throws InvalidParameterException {
		messageDigest = md;
		// dkLen 0 becomes the digest length, 20 for SHA-1. A longer request is refused because T
		// is only one digest long.
		if (dkLen == 0)
			dkLen = md.getDigestLength();
		else if (dkLen > md.getDigestLength())
			throw new InvalidParameterException("Derived key length must not exceed the message digest length");
	}
}

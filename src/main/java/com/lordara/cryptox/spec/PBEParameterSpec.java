package com.lordara.cryptox.spec;

/**
 * Salt and iteration count of a password-based key derivation.
 */
public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec {
	public PBEParameterSpec(byte[] salt, int iterationCount) {
		super(salt, iterationCount);
	}
}

/*
 * Stores the password as UTF-8 bytes at construction and reports algorithm PBE with format RAW.
 */
package com.lordara.provider.pkcs.pkcs5;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * A password as a key: its encoding is the password's UTF-8 bytes.
 */
public class PBEKey implements SecretKey {
	private static final long serialVersionUID = 1L;

	private final byte[] password;

	public PBEKey(char[] password) {
		java.nio.ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
		// The encoder's backing array can be longer than the encoded text, so only limit() bytes
		// are kept; "pw" keeps two bytes.
		this.password = Arrays.copyOf(bytes.array(), bytes.limit());
	}

	@Override
	public String getAlgorithm() {
		return "PBE";
	}

	@Override
	public String getFormat() {
		return "RAW";
	}

	@Override
	public byte[] getEncoded() {
		// A copy is returned, so callers cannot change the stored password.
		return password.clone();
	}
}

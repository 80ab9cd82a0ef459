package com.quarira.transkey.b;

/**
 * Mixes two byte strings into one (the device key from the SIM serial and the device id).
 */
public class Mixer {
	public static void mix(byte[] out, byte[] first, byte[] second, int length) {
		for (int i = 0; i < length; i++) {
			out[i] = (byte) (first[i] ^ second[i]);
		}
	}
}

package com.lordara.ssonapps.android.e.a;

/**
 * An implementation of the SHA256 digest.
 */
public class Sha256Digest {
	public static final int[] roundConstants = { 0x428a2f98, 0x71374491, 0xb5c0fbcf,
			0xe9b5dba5

	, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5, 0xd807aa98, 0x12835b01,
			0x243185be, 0x550c7dc3

	, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174, 0xe49b69c1, 0xefbe4786,
			0x0fc19dc6, 0x240ca1cc

	, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da, 0x983e5152, 0xa831c66d,
			0xb00327c8, 0xbf597fc7

	, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967, 0x27b70a85, 0x2e1b2138,
			0x4d2c6dfc, 0x53380d13

	, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85, 0xa2bfe8a1, 0xa81a664b,
			0xc24b8b70, 0xc76c51a3

	, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070, 0x19a4c116, 0x1e376c08,
			0x2748774c, 0x34b0bcb5

	, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3, 0x748f82ee, 0x78a5636f,
			0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7,
			0xc67178f2 };

	public int byteCount;
	public int[] wordBuffer = new int[64];
	
	public int[] hashState = new int[8];

	public byte[] blockBuffer = new byte[64];

	public Sha256Digest() {
		reset();
	}

	public int getDigestLength() {
		return 32;
	}

	public void updateByte(byte b) {
		blockBuffer[byteCount & 0x3F] = b;

		if ((byteCount & 0x3F) == 0x3F) {
			for (int i = 0; i < 16; i++) {
				wordBuffer[i] = bytesToWord(blockBuffer, i * 4);
			}

			compress(hashState, wordBuffer);
		}

		byteCount++;
	}

	public void update(byte[] in, int inOff, int len) {
		while ((byteCount & 0x3F) != 0x3F && len > 0) {
			updateByte(in[inOff]);

			len--;
			inOff++;
		}

		if (len == 0) {
			return;
		}

		updateByte(in[inOff]);

		len--;
		inOff++;

		while (len > (64)) {
			for (int i = 0; i < 16; i++) {
				wordBuffer[i] = bytesToWord(in, inOff);

				inOff += 4;
			}

			byteCount += 64;
			len -= 64;

			compress(hashState, wordBuffer);
		}

		for (int i = 0; i != len; i++) {
			updateByte(in[i + inOff]);
		}
	}

	/**
	 * servlet Provider 아이디와 비밀번호를 digest로 암호화하는 함수
	 * 
	 * @param servletProviderId
	 *            아이디
	 * @param servletProviderPw
	 *            비밀번호
	 * @return 암호화된 Id와 비밀번호
	 */
	public byte[] digestCredentials(String servletProviderId,
			String servletProviderPw) {

		String input = servletProviderId + "@";

		// 암호화 시작
		// ID + '@' + PW 를 byte배열로 변환
		int length = input.length() + servletProviderPw.length();
		byte[] result = new byte[length * 2];
		int mark = 0;
		int in = 0;
		for (int i = 0; i < input.length(); i++) {
			in = input.charAt(i);
			result[mark++] = (byte) (in >> 8);
			result[mark++] = (byte) in;
		}

		for (int i = 0; i < servletProviderPw.length(); i++) {
			in = servletProviderPw.charAt(i);
			result[mark++] = (byte) (in >> 8);
			result[mark++] = (byte) in;
		}

		update(result, 0, result.length); // 변환한 byte배열 업데이트

		return finish(); // 변환한 값 반환
	}

	/**
	 * UID 와 In 을 합쳐서 암호화 하는 함수
	 * 
	 * @param uid
	 *            UID 값
	 * @param in
	 *            IN 값
	 * @return 암호화된 데이터
	 * @pre uid와 in 은 NULL이어서는 안 된다.
	 */
	public byte[] digestConcat(byte[] uid, byte[] in) {
		int length = uid.length + in.length;
		byte[] toHash = new byte[length];

		System.arraycopy(uid, 0, toHash, 0, uid.length);
		System.arraycopy(in, 0, toHash, uid.length, in.length);

		update(toHash, 0, length); // byte배열 업데이트
		return finish(); // 암호화된 데이터 반환
	}

	public byte[] finish() {
		long bitLength = (byteCount << 3);

		// add the pad bytes.
		updateByte((byte) 128);

		while ((byteCount & 63) != 56) {
			updateByte((byte) 0);
		}

		// add the length bytes
		wordBuffer[14] = (int) ((bitLength >>> 32) & (0xffffffffL));
		wordBuffer[15] = (int) (bitLength & (0xffffffffL));

		for (int i = 0; i < 14; i++) {
			wordBuffer[i] = bytesToWord(blockBuffer, i * 4);
		}

		compress(hashState, wordBuffer);

		byte[] out = new byte[32];

		wordToBytes(out, 0, hashState[0]);
		wordToBytes(out, 4, hashState[1]);
		wordToBytes(out, 8, hashState[2]);
		wordToBytes(out, 12, hashState[3]);
		wordToBytes(out, 16, hashState[4]);
		wordToBytes(out, 20, hashState[5]);
		wordToBytes(out, 24, hashState[6]);
		wordToBytes(out, 28, hashState[7]);

		reset();

		return out;
	}

	/**
	 * reset the chaining variables
	 */
	public void reset() {
		/*
		 * SHA-256 initial hash value The first 32 bits of the fractional parts
		 * of the square roots of the first eight prime numbers
		 */

		this.hashState[0] = 0x6a09e667;
		this.hashState[1] = 0xbb67ae85;
		this.hashState[2] = 0x3c6ef372;
		this.hashState[3] = 0xa54ff53a;
		this.hashState[4] = 0x510e527f;
		this.hashState[5] = 0x9b05688c;
		this.hashState[6] = 0x1f83d9ab;
		this.hashState[7] = 0x5be0cd19;

		byteCount = 0;
	}

	public static int rotateRight(int x, int n) {
		return (x << (32 - n)) | (x >>> n);
	}

	public static final int bytesToWord(byte[] src, int srcOff) {
		return ((src[srcOff] << 24) & 0xff000000)
				| ((src[srcOff + 1] << 16) & 0xff0000)
				| ((src[srcOff + 2] << 8) & 0xff00)
				| ((src[srcOff + 3] << 0) & 0xff);
	}

	public static final void wordToBytes(byte[] dst, int dstOff, int word) {
		dst[dstOff + 0] = (byte) ((word >>> 24) & 0xff);
		dst[dstOff + 1] = (byte) ((word >>> 16) & 0xff);
		dst[dstOff + 2] = (byte) ((word >>> 8) & 0xff);
		dst[dstOff + 3] = (byte) ((word >>> 0) & 0xff);
	}

	public final void compress(int[] hashState, int[] blockBuffer) {
		for (int t = 16; t < 64; t++) {
			int v1 = blockBuffer[t - 2];
			int k1 = rotateRight(v1, 17) ^ rotateRight(v1, 19)
					^ (v1 >>> 10);

			int k2 = blockBuffer[t - 7];

			int k3 = rotateRight(blockBuffer[t - 15], 7)
					^ rotateRight(blockBuffer[t - 15], 18)
					^ (blockBuffer[t - 15] >>> 3);

			int k4 = blockBuffer[t - 16];

			blockBuffer[t] = k1 + k2 + k3 + k4;
		}

		
		
		int a = hashState[0];
		int b = hashState[1];
		int c = hashState[2];
		int d = hashState[3];
		int e = hashState[4];
		int f = hashState[5];
		int g = hashState[6];
		int h = hashState[7];

		for (int t = 0; t < 64; t++) {
			int n1 = (e & f) ^ ((~e) & g);
			int o1 = h
					+ (rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(
							e, 25)) + n1 + roundConstants[t] + blockBuffer[t];

			int o2 = (rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(
					a, 22)) + ((a & b) ^ (a & c) ^ (b & c));

			h = g;
			g = f;
			f = e;
			e = d + o1;
			d = c;
			c = b;
			b = a;
			a = o1 + o2;
		}
		hashState[0] += a;
		hashState[1] += b;
		hashState[2] += c;
		hashState[3] += d;
		hashState[4] += e;
		hashState[5] += f;
		hashState[6] += g;
		hashState[7] += h;
	}

	/**
	 * Convert a byte array to a hex string.
	 * 
	 * @param data
	 * @return Hex string.
	 */
	static public String toHexString(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(2 * data.length);
		for (int i = 0; i < data.length; i++) {
			String str = "0" + Integer.toHexString(data[i] & 0xFF);
			buffer.append(str.substring(str.length() - 2));
		}
		return buffer.toString();
	}

	/**
	 * Convert a hex string to a byte array.
	 * 
	 * @param str
	 * @return byte[] as long as data are well formed (pairs of hex digits).
	 */
	static public byte[] fromHexString(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		byte[] data = new byte[str.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int index = i * 2;
			data[i] = (byte) Integer.parseInt(str.substring(index, index + 2),
					16);
		}
		return data;
	}
}

/*
 * Wraps a SEED cipher in a handle-style API. MvCrypto_CreateObject gives a nonzero handle,
 * MvCrypto_SetKey hashes a key string into list.Key, and MvCrypto_SetIndex sets the index that is
 * stamped into each header. The file, string and byte-array entry points all lead into encrypt,
 * decrypt or getIndex. These leave their output in the inherited fields bytSetEnc, bytSetDec and
 * strSetIndex, and the string variants also fill strSetEnc and strSetDec. header parses and checks
 * the prefix, seed runs the cipher, and error records each failure.
 */
package com.renvano.crypto;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * The encryption engine: SEED-CBC under the SHA-256 of the key string. Encrypted data is a header
 * (magic, version, the 4-byte key index, original size, block size), a random IV and the cipher
 * text; a string is the Base64 of it. Methods return 0 or an error code, which
 * MvCrypto_GetErrorCode() then also gives.
 */
public class mCryptoApi extends mCryptoData
{
	private final int ER_SUCCESS            	= 0;  // 정상 수행
	private final int ER_INVALID_OBJECT     	= 1;  // 핸들ID 오류
	private final int ER_INVALID_VALUE      	= 3;  // 값 오류
	private final int ER_FILE_NOT_OPEN      	= 4;  // 파일 OPEN 오류
	private final int ER_NOT_ENCRYPTED      	= 7;  // 암호화안된 정보
	private final int ER_INVALID_DATASIZE   	= 8;  // 암호용 해더 정보 오류
	private final int ER_FILE_CREATE_FAIL   	= 11; // 파일 생성 오류
	private final int ER_NO_KEY_SET         	= 13; // 키 정보 없음
	private final int ER_INDEX_LIMITED      	= 22; // INDEX 4 byte 초과
	private final int ER_INDEX_ISNULL       	= 23; // INDEX null

	/**
	 * These two values mark data as encrypted; header compares both with the first two big-endian
	 * ints of the input.
	 */
	private static final int MAGIC1 = 0x6D437279, MAGIC2 = 0x70746F31;
	private static final int HEADER_SIZE = 32, BLOCK_SIZE = 16;

	private final LIST_HEADER list = new LIST_HEADER(); // key, index (SeedHeader.KeyIndex), last error
	private final SecureRandom random = new SecureRandom();
	private int handle;

	public mCryptoApi()
	{
		list.SeedHeader = new CRYPTO_DATA_HEADER();
	}

	/**
	 * @return the object's handle, or 0 on failure
	 */
	public int MvCrypto_CreateObject(String aProtection, String aKey)
	{
		// aKey is checked here but not stored; the cipher key comes only from MvCrypto_SetKey.
		if ( aProtection == null || aKey == null || aProtection.isEmpty() || aKey.isEmpty() )
		{
			error(ER_INVALID_VALUE);
			return 0;
		}
		// Setting bit 0 keeps the handle nonzero, because 0 is both this method's failure return
		// and what encrypt and decrypt treat as no object.
		handle = System.identityHashCode(this) | 1;
		return handle;
	}

	public int MvCrypto_GetErrorCode()
	{
		return list.dwErrorCode;
	}

	public int MvCrypto_CloseObject()
	{
		if ( handle == 0 ) { return error(ER_INVALID_OBJECT); }
		// After close, encrypt and decrypt fail with ER_INVALID_OBJECT until a new handle is made,
		// and MvCrypto_SetKey is needed again; the key index is kept.
		handle = 0;
		list.bKeySet = false;
		Arrays.fill(list.Key, (byte) 0);
		return ER_SUCCESS;
	}

	public int MvCrypto_SetKey(String aKey)
	{
		if ( aKey == null || aKey.isEmpty() ) { return error(ER_INVALID_VALUE); }
		// SHA-256 of the key's UTF-8 bytes gives 32 bytes, list.Key.length of which are copied;
		// seed keys SEED with the first 16 of them.
		byte[] in = aKey.getBytes(StandardCharsets.UTF_8);
		byte[] digest = new byte[32];
		SHA256Digest sha = new SHA256Digest();
		sha.update(in, 0, in.length);
		sha.doFinal(digest, 0);
		System.arraycopy(digest, 0, list.Key, 0, list.Key.length);
		list.bKeySet = true;
		return ER_SUCCESS;
	}

	public int MvCrypto_SetIndex(String aIndex)
	{
		if ( aIndex == null || aIndex.isEmpty() ) { return error(ER_INDEX_ISNULL); }
		byte[] index = aIndex.getBytes(StandardCharsets.UTF_8);
		// At most 4 UTF-8 bytes. "AB" is stored as 41 42 00 00, and getIndex's trim removes the
		// zero padding again; one three-byte UTF-8 character fits, but two do not.
		if ( index.length > 4 ) { return error(ER_INDEX_LIMITED); }
		list.SeedHeader.KeyIndex = Arrays.copyOf(index, 4);
		return ER_SUCCESS;
	}

	public int MvCrypto_EncFile2File(String aSource, String aTarget, int aMode)
	{
		byte[] in = read(aSource);
		if ( in == null ) { return error(ER_FILE_NOT_OPEN); }
		int rc = encrypt(in);
		// The target is written only after encryption succeeds, and an existing file is
		// overwritten.
		return rc != 0 ? rc : write(aTarget, bytSetEnc);
	}

	public int MvCrypto_DecFile2File(String aSource, String aTarget)
	{
		byte[] in = read(aSource);
		if ( in == null ) { return error(ER_FILE_NOT_OPEN); }
		int rc = decrypt(in);
		return rc != 0 ? rc : write(aTarget, bytSetDec);
	}

	/**
	 * A plain file also gives 0, with no index; MvCrypto_ConfirmENC tells the two apart.
	 */
	public int MvCrypto_GetFileIndex(String aSource)
	{
		// Only the 48 bytes of header and IV are read, since header needs no more.
		byte[] in = read(aSource, HEADER_SIZE + BLOCK_SIZE);
		if ( in == null ) { return error(ER_FILE_NOT_OPEN); }
		return header(in) == null ? ER_SUCCESS : getIndex(in);
	}

	/**
	 * @return 0 when the file is encrypted, ER_NOT_ENCRYPTED when it is not
	 */
	public int MvCrypto_ConfirmENC(String aSource)
	{
		byte[] in = read(aSource, HEADER_SIZE + BLOCK_SIZE);
		if ( in == null ) { return error(ER_FILE_NOT_OPEN); }
		return header(in) == null ? ER_NOT_ENCRYPTED : ER_SUCCESS;
	}

	public int MvCrypto_EncStr2Str(String aSource, int aMode)
	{
		int rc = MvCrypto_EncStr2Data(aSource, aMode);
		// strSetEnc changes only on success; after a failure it keeps its earlier value.
		if ( rc == 0 ) { strSetEnc = Base64.getEncoder().encodeToString(bytSetEnc); }
		return rc;
	}

	public int MvCrypto_DecStr2Str(String aSource)
	{
		byte[] in = base64(aSource);
		// Base64 that is invalid or null is reported as ER_NOT_ENCRYPTED, the same as decoded data
		// that lacks the header.
		return in == null ? error(ER_NOT_ENCRYPTED) : MvCrypto_DecData2Str(in);
	}

	public int MvCrypto_GetStrIndex(String aSource)
	{
		byte[] in = base64(aSource);
		return in == null ? error(ER_NOT_ENCRYPTED) : getIndex(in);
	}

	public int MvCrypto_EncStr2Data(String aSource, int aMode)
	{
		if ( aSource == null ) { return error(ER_INVALID_VALUE); }
		return encrypt(aSource.getBytes(StandardCharsets.UTF_8));
	}

	public int MvCrypto_DecData2Str(byte[] aSource)
	{
		int rc = decrypt(aSource);
		if ( rc == 0 ) { strSetDec = new String(bytSetDec, StandardCharsets.UTF_8); }
		return rc;
	}

	public int MvCrypto_EncData2Data(byte[] aSource, int aMode)
	{
		return encrypt(aSource);
	}

	public int MvCrypto_DecData2Data(byte[] aSource)
	{
		return decrypt(aSource);
	}

	public int MvCrypto_GetDataIndex(byte[] aSource)
	{
		return getIndex(aSource);
	}

	private int encrypt(byte[] aData)
	{
		if ( handle == 0 ) { return error(ER_INVALID_OBJECT); }
		if ( !list.bKeySet ) { return error(ER_NO_KEY_SET); }
		if ( aData == null ) { return error(ER_INVALID_VALUE); }
		byte[] iv = new byte[BLOCK_SIZE];
		// A fresh random IV for each call means the same input encrypts to different output each
		// time.
		random.nextBytes(iv);
		byte[] out = seed(true, iv, aData, 0);
		// Big-endian layout: the magic ints at 0, version 1 at 8, a zero int at 12, the index at
		// 16, the original size at 20, the block size at 28, the IV at 32 and the cipher text from
		// 48. For example, 5 input bytes pad to one block, so the result is 32 + 16 + 16 = 64
		// bytes.
		bytSetEnc = ByteBuffer.allocate(HEADER_SIZE + BLOCK_SIZE + out.length).putInt(MAGIC1).putInt(MAGIC2)
				.putInt(1).putInt(0).put(list.SeedHeader.KeyIndex).putLong(aData.length).putInt(BLOCK_SIZE)
				.put(iv).put(out).array();
		return ER_SUCCESS;
	}

	private int decrypt(byte[] aData)
	{
		if ( handle == 0 ) { return error(ER_INVALID_OBJECT); }
		CRYPTO_DATA_HEADER header = header(aData);
		// The header is checked before the key, so unencrypted input gives ER_NOT_ENCRYPTED even
		// when no key is set.
		if ( header == null ) { return error(ER_NOT_ENCRYPTED); }
		if ( !list.bKeySet ) { return error(ER_NO_KEY_SET); }
		int start = HEADER_SIZE + BLOCK_SIZE;
		// Bytes 32 to 47 are the IV.
		byte[] out = seed(false, Arrays.copyOfRange(aData, HEADER_SIZE, start), aData, start);
		// a wrong key shows as bad padding or a wrong size
		if ( out == null || out.length != header.OriginalSize ) { return error(ER_INVALID_DATASIZE); }
		bytSetDec = out;
		return ER_SUCCESS;
	}

	private int getIndex(byte[] aData)
	{
		CRYPTO_DATA_HEADER header = header(aData);
		if ( header == null ) { return error(ER_NOT_ENCRYPTED); }
		// trim drops the zero bytes that pad a short index.
		strSetIndex = new String(header.KeyIndex, StandardCharsets.UTF_8).trim();
		return ER_SUCCESS;
	}

	private CRYPTO_DATA_HEADER header(byte[] aData)
	{
		// Input shorter than header plus IV counts as not encrypted; the version and block size
		// are skipped by jumping to offset 16.
		if ( aData == null || aData.length < HEADER_SIZE + BLOCK_SIZE ) { return null; }
		ByteBuffer in = ByteBuffer.wrap(aData);
		CRYPTO_DATA_HEADER header = new CRYPTO_DATA_HEADER();
		header.Magic[0] = in.getInt();
		header.Magic[1] = in.getInt();
		if ( header.Magic[0] != MAGIC1 || header.Magic[1] != MAGIC2 ) { return null; }
		in.position(16);
		in.get(header.KeyIndex);
		header.OriginalSize = in.getLong();
		return header;
	}

	private byte[] seed(boolean aEncrypt, byte[] aIv, byte[] aData, int aOffset)
	{
		// PaddedBufferedBlockCipher pads with PKCS7 by default. getOutputSize is only an upper
		// bound, so the copy below trims to the bytes actually produced once padding is removed.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(aEncrypt, new ParametersWithIV(new KeyParameter(list.Key, 0, 16), aIv));
		byte[] out = new byte[cipher.getOutputSize(aData.length - aOffset)];
		try {
			int len = cipher.processBytes(aData, aOffset, aData.length - aOffset, out, 0);
			return Arrays.copyOf(out, len + cipher.doFinal(out, len));
		} catch (InvalidCipherTextException | DataLengthException e) {
			return null;
		}
	}

	private static byte[] base64(String aSource)
	{
		try {
			return Base64.getDecoder().decode(aSource);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static byte[] read(String aPath)
	{
		try {
			return Files.readAllBytes(Paths.get(aPath));
		} catch (Exception e) {
			return null;
		}
	}

	/** The first aMax bytes (fewer when the file is shorter): enough for the header. */
	private static byte[] read(String aPath, int aMax)
	{
		try (InputStream in = Files.newInputStream(Paths.get(aPath))) {
			// readNBytes stops at end of file, so a short file gives fewer bytes, and header then
			// rejects it.
			return in.readNBytes(aMax);
		} catch (Exception e) {
			return null;
		}
	}

	private int write(String aPath, byte[] aData)
	{
		try {
			Files.write(Paths.get(aPath), aData);
			return ER_SUCCESS;
		} catch (Exception e) {
			return error(ER_FILE_CREATE_FAIL);
		}
	}

	private int error(int aCode)
	{
		// Only failures set dwErrorCode; a successful call leaves the last failure's code for
		// MvCrypto_GetErrorCode.
		list.dwErrorCode = aCode;
		return aCode;
	}
}

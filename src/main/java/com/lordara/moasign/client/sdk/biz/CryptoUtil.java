/*
 * Wraps INICipher, INIMessageDigest and INISignature for SEED-CBC encryption with PKCS5 padding,
 * message digests and private-key signatures. Every failure becomes a MoaSignClientSdkException
 * whose code names the step that failed. Two methods take a Base64 nonce: encryptWithNonce splits
 * its decoded bytes into key and IV, and signNonceWithPrivateKey signs the decoded bytes. The
 * class holds no state, so one instance can be reused.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.util.Base64Util;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Hex;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.security.PrivateKey;

public class CryptoUtil {
	/**
	 * Passed as the transformation string to both encryption calls in this class; the key and IV
	 * built in encryptWithNonce are 16 bytes each.
	 */
	public static final String ENC_ALGORITHM = "SEED/CBC/PKCS5Padding";

    /**
     * key and iv go to Symmetric_encrypt unchanged. Any exception thrown there becomes BIZ_2001,
     * the same code encryptWithNonce uses for encryption failures, with the original exception
     * kept as the cause.
     */
    public byte[] doCipher(byte[] key, byte[] iv, byte[] msg)throws MoaSignClientSdkException {
    	IniSafeLog.debug("msg: "+Hex.dumpHex(msg));
		INICipher icp = new INICipher();
		try {
			byte[] encResult = icp.Symmetric_encrypt(key, iv, ENC_ALGORITHM, msg);
			IniSafeLog.debug("enc result: "+Hex.dumpHex(encResult));
			return encResult;
		} catch (Exception e) {
			IniSafeLog.error(e.toString(),e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2001);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2001, errorMsg);
		}
    }
    
    /**
     * alg is passed through as the digest name; any failure becomes BIZ_2003.
     */
    public byte[] doHash(byte[] data, String alg)throws MoaSignClientSdkException {
    	IniSafeLog.debug("data: "+Hex.dumpHex(data));
    	IniSafeLog.debug("alg: "+alg);
		INIMessageDigest md = new INIMessageDigest();
		try {
			byte[] hashedData = md.doDigest(data, alg);
			IniSafeLog.debug("hash result: "+Hex.dumpHex(hashedData));
			return hashedData;
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2003);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2003, errorMsg);
		}
    }
    
    public byte[] encryptWithNonce(String nonce, byte[] data)throws MoaSignClientSdkException {
    	IniSafeLog.debug("CryptoUtil", "msg: "+Hex.dumpHex(data));
		try{
			// The decoded nonce must hold at least 32 bytes: bytes 0-15 become the key and 16-31
			// the IV, and any further bytes are ignored. A shorter nonce makes arraycopy throw,
			// which the general catch reports as BIZ_2001 rather than the decode code BIZ_2000.
			byte[] key = new byte[16];
			byte[] iv = new byte[16];
			byte[] decNonce = Base64Util.decode(nonce.getBytes());
			System.arraycopy(decNonce, 0, key, 0, 16);
			System.arraycopy(decNonce, 16, iv, 0, 16);
			INICipher icp = new INICipher();
			return icp.Symmetric_encrypt(key, iv, ENC_ALGORITHM, data);
		} catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errorMsg);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2001);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2001, errorMsg);
		} 
    }
    
    public byte[] signNonceWithPrivateKey(String nonce, PrivateKey prvk, String alg)throws MoaSignClientSdkException {
    	IniSafeLog.debug("CryptoUtil", "nonce: "+nonce);
    	IniSafeLog.debug("CryptoUtil", "alg: "+alg);
		try {
			INISignature sgn = new INISignature();
			// The signature covers the Base64-decoded nonce bytes, not the nonce text. An
			// IOException, which Base64Util.decode declares, maps to BIZ_2000; any other signing
			// failure maps to BIZ_2002.
			byte[] signature = sgn.doSign(prvk, Base64Util.decode(nonce.getBytes()), alg);
			IniSafeLog.debug("signature result: "+Hex.dumpHex(signature));
			return signature;
		} catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errorMsg);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2002);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2002, errorMsg);
		}
    }
	
}

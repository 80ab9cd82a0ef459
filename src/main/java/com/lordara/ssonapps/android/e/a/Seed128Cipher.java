/*
 * Wraps SeedCipher so that strings go in and out, using the key and IV from KeyMaterial. encrypt
 * turns text into hex ciphertext, and decrypt turns such hex back into text. Each call works only
 * when the algorithm is exactly "SEED128". Any other name, an exception, or an IV, data-size or
 * padding marker gives null.
 */
package com.lordara.ssonapps.android.e.a;

import android.util.Log;

import com.lordara.ssonapps.android.e.Cipher2;
import com.lordara.ssonapps.android.e.KeyMaterial;

public class Seed128Cipher implements Cipher2 {

    /**
     * Public and mutable; encrypt and decrypt check it on every call, so changing it later
     * switches them off or on.
     */
    public String algorithm=null;

    public Seed128Cipher(String algorithm){
        setAlgorithm(algorithm);
    }

    @Override
    public String encrypt(String src){
        String encrypted = null;

        // Calling equals on the constant means a null algorithm yields null instead of throwing.
        if ("SEED128".equals(algorithm)) {
            SeedCipher seedCipher = new SeedCipher();
            KeyMaterial keyMaterial = KeyMaterial.getInstance();

            // A null src or any exception inside is printed and leaves the result null.
            try {
                // SEED 키 생성 (16 byte)
                int[] roundKey = SeedCipher.generateRoundKey(keyMaterial.getKey());
                // 에러 메시지 출력
                if (roundKey[0] == 0x60 && roundKey.length == 1) {
                	Log.d(getClass().getSimpleName(),"SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");
                }

                // IV 생성 (16 byte)
                byte[] iv = keyMaterial.getIv();

                // 평문 데이터 암호화 (byte)
                byte[] encData = seedCipher.encrypt(src.getBytes(), roundKey, iv, 1);
                // 에러 메시지 출력
                if (encData[0] == 0x70 && encData.length == 1) {
                	Log.d(getClass().getSimpleName(),"SEED_IV_SIZE_ERROR(16Byte) : IV Size is Long or Short");
                } else if (encData[0] == 0x71 && encData.length == 1) {
                	Log.d(getClass().getSimpleName(),"SEED_ORGDATA_ERROR(16Byte) : Org Data Size is not sixteen times(16 block size)");
                }else{
                	// Only output that is neither one-element marker is hex-encoded, so 16
                	// encrypted bytes give 32 hex characters.
                	encrypted =  SeedCipher.toHex(encData);
                }               

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encrypted;
    }

    @Override
    public String decrypt(String src){
        String decrypted = null;

        if ("SEED128".equals(algorithm)) {
            SeedCipher seedCipher = new SeedCipher();
            KeyMaterial keyMaterial = KeyMaterial.getInstance();

            // Only a one-element 0x80 array counts as a padding failure; any exception is printed
            // and the result stays null.
            try {
                // SEED 키 생성 (16 byte)
                int[] roundKey = SeedCipher.generateRoundKey(keyMaterial.getKey());
                // 에러 메시지 출력
                if (roundKey[0] == 0x60 && roundKey.length == 1) {
                	Log.d(getClass().getSimpleName(),"SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");
                } 

                // IV 생성 (16 byte)
                byte[] iv = keyMaterial.getIv();

                // 암호화된 데이터 복호화 (byte)
                byte[] decBytes = seedCipher.decrypt(SeedCipher.fromHex(src), roundKey, iv, 1);

                // 에러 메시지 출력
                if (decBytes[0] == (byte) 0x80 && decBytes.length == 1) {
                	Log.d(getClass().getSimpleName(),"SEED_PKCS5PADDING_ERROR : Padding Data is Wrong");
                }else{
                	 // Decoded with the platform default charset, matching the src.getBytes() call
                	 // in encrypt.
                	 decrypted =  new String(decBytes);
                }               

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decrypted;
    }

    
	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
    
    
}

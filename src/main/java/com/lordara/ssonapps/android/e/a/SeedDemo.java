/*
 * Console check of the SEED routines. It first encrypts and decrypts a ten-byte sample directly
 * with SeedCipher, using a literal key and IV, and prints the raw and hex forms plus any error
 * markers. It then round-trips the same text through Seed128Cipher, which takes its key and IV
 * from KeyMaterial instead.
 */
package com.lordara.ssonapps.android.e.a;

public class SeedDemo {

	public static void main(String args[])  {

        SeedCipher seedCipher = new SeedCipher();

        // Ten bytes, which is shorter than one 16-byte block.
        byte[] bTest = "1234567890".getBytes();

        // SEED 키 생성 (16 byte)
        String strSeedRawKey = "1234567890123456";
        int[] roundKey = SeedCipher.generateRoundKey(strSeedRawKey.getBytes());

        // 에러 메시지 출력
        if(roundKey[0] == 0x60 && roundKey.length == 1) {
        System.out.println("SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");

        }

        // IV 생성 (16 byte)
        byte[] iv = "1234567890123456".getBytes();

        // 평문 데이터 암호화 (byte)
        byte[] encData = seedCipher.encrypt(bTest, roundKey, iv, 0);

        // 에러 메시지 출력
        if(encData[0] == 0x70 && encData.length == 1) {
        System.out.println("SEED_IV_SIZE_ERROR(16Byte) : IV Size is Long or Short");
        }
        if(encData[0] == 0x71 && encData.length == 1) {
        System.out.println("SEED_ORGDATA_ERROR(16Byte) : Org Data Size is not sixteen times(16 block size)");
        }

        System.out.println("Encrypt Text : " + new String(encData));
        System.out.println("Encrypt(Hex): " + SeedCipher.toHex(encData));

        // 암호화된 데이터 복호화 (byte)
        byte[] decData = seedCipher.decrypt(encData, roundKey, iv, 0);

        // 에러 메시지 출력
        if(decData[0] == 0x80 && decData.length == 1) {
        System.out.println("SEED_PKCS5PADDING_ERROR : Padding Data is Wrong");
        }

        System.out.println("Decrypt(Hex): " + SeedCipher.toHex(decData));
        System.out.println("Decrypt Text : " + new String(decData));

		
        // Uses KeyMaterial's key and IV, so this ciphertext need not match the one printed above.
        Seed128Cipher cip = new Seed128Cipher("SEED128");
        String enc = cip.encrypt("1234567890");
        System.out.println(enc);
        // decrypt takes the hex string that encrypt returned, closing the round trip.
        String dec = cip.decrypt(enc);
        System.out.println(dec);
	}

}

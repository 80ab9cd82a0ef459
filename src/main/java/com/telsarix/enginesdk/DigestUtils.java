/*
 * Hashes a whole file with SHA-256 and returns the digest as hex.
 */
package com.telsarix.enginesdk;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class DigestUtils {

    private DigestUtils() {
    }

    /** @return the file's SHA-256 in lower-case hex, or null when it cannot be read */
    public static String getFileSHA256(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            // Reading in 8192-byte chunks keeps memory use fixed for any file size.
            for (int len; (len = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, len);
            }
            // %064x pads with leading zeros, because BigInteger drops them; a digest that starts
            // with a zero byte would otherwise give only 62 digits.
            return String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}

package kbc.car.cs.and.et;

import kbc.car.cs.and.BuildConfig;

/**
 * Holds hidden strings; they are decoded by the app's own decoder.
 */
public class NetResult {
    public static String decryptString(String s) {
        return BuildConfig.decodeString(s);
    }
}

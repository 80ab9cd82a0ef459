package kbc.car.cs.and.co;

import kbc.car.cs.and.BuildConfig;

/**
 * Holds hidden strings; they are decoded by the app's own decoder.
 */
public class SysUtils {
    public static String decryptString(String s) {
        return BuildConfig.decodeString(s);
    }

    public static String decodeString(String s) {
        return BuildConfig.decodeString(s);
    }
}

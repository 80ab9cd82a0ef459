package kbc.car.cs.and.co.property;

import kbc.car.cs.and.BuildConfig;

/**
 * Holds hidden strings; they are decoded by the app's own decoder.
 */
public class KBPath {
    public static String decodeString(String s) {
        return BuildConfig.decodeString(s);
    }
}

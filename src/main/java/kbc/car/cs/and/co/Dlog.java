/*
 * Writes error messages to the Android log under one fixed tag.
 */
package kbc.car.cs.and.co;

import android.util.Log;

/**
 * The app's log.
 */
public class Dlog {
    private static final String TAG = "KBC";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

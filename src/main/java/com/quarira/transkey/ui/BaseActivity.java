package com.quarira.transkey.ui;

import android.app.Activity;

/**
 * Holds the keypads' key tables (4: number pad; 5, 6: qwerty lower and upper case; 7, 8: the second
 * alphabet; 9: symbols), read through TransKeyCipher.DEC_WORD. Their contents are hidden: they stay empty.
 */
public class BaseActivity extends Activity {
	public static int[] STRING_TABLE4 = {};
	public static int[] STRING_TABLE5 = {};
	public static int[] STRING_TABLE6 = {};
	public static int[] STRING_TABLE7 = {};
	public static int[] STRING_TABLE8 = {};
	public static int[] STRING_TABLE9 = {};
}

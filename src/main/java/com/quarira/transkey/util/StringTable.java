package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;

/**
 * Holds hidden strings: hands them on to PopupWindows.unscramble.
 */
public class StringTable {
	public static String decode(String str) {
		return PopupWindows.unscramble(str);
	}
}

package com.quarira.transkey.c;

import com.quarira.transkey.PopupWindows;

/**
 * Holds hidden strings: hands them on to PopupWindows.unscramble.
 */
public class ResourceNames {
	public static String unscramble(String str) {
		return PopupWindows.unscramble(str);
	}
}

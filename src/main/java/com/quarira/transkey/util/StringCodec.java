package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;

/**
 * Holds hidden strings: hands them on to PopupWindows.unscramble.
 */
public class StringCodec {
	public static String unscramble(String str) {
		return PopupWindows.unscramble(str);
	}
}

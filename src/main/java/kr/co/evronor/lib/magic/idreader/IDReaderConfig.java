/*
 * Holds library-wide settings: the debug logging switch, the app name, a storage root path and the
 * numeric codes for ID document kinds.
 */
package kr.co.evronor.lib.magic.idreader;

import android.os.Environment;

import java.io.File;

public class IDReaderConfig {
	
	public static boolean DEBUG_MODE = false;
	public static String APP_NAME = "MagicIDReader";

	private static final String ROOT_NAME = APP_NAME + File.separator;
	/**
	 * Fixed at class load from APP_NAME's value at that moment, so later changes to APP_NAME do
	 * not alter it.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_NAME;

	public enum IdType {
		NONE(-1),
		IDENTITY_CARD(0),
		DRIVERS_LICENSE(1),
		ALIEN_REGISTRATION(2);

		private final int value;

		IdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}

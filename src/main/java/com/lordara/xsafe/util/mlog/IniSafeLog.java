package com.lordara.xsafe.util.mlog;

import android.util.Log;

/**
 * Log of the IniSafe libraries, written to android.util.Log. Levels: 1 trace, 2 debug, 3 info,
 * 4 warn, 5 error, 6 fatal; -1 turns logging off.
 */
public class IniSafeLog {
	public static final String TAG = "IniSafe";

	public static int level = 4;

	public static void setLevel(int logLevel) {
		level = logLevel;
	}

	public static void trace(String msg) {
		log(1, TAG, msg);
	}

	public static void trace(String tag, String msg) {
		log(1, tag, msg);
	}

	public static void debug(String msg) {
		log(2, TAG, msg);
	}

	public static void debug(String tag, String msg) {
		log(2, tag, msg);
	}

	public static void warn(String msg) {
		log(4, TAG, msg);
	}

	public static void error(String msg) {
		log(5, TAG, msg);
	}

	public static void error(String tag, String msg) {
		log(5, tag, msg);
	}

	public static void error(String msg, Throwable t) {
		log(5, TAG, msg + '\n' + Log.getStackTraceString(t));
	}

	// Android priorities run from VERBOSE (2) to ERROR (6), one above these levels.
	static void log(int msgLevel, String tag, String msg) {
		if (level > 0 && msgLevel >= level)
			Log.println(msgLevel + 1, tag, String.valueOf(msg));
	}
}

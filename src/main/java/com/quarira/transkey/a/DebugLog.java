/*
 * Static wrappers over android.util.Log for the verbose, debug, info, warning and error levels.
 * Each one writes only while Global.debug is true, and places the message between a leading string
 * from StringTable and a trailing string from PopupWindows before passing it to Log with the
 * caller's tag.
 */
package com.quarira.transkey.a;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.c.StringTable;

public class DebugLog {
    private static final DebugLog INSTANCE = new DebugLog();
    
    private static String orEmpty(String value) {
        return (value == null) ? "" : value;
    }

    public static void logVerbose(String tag, String message)
    {
    	// When Global.debug is false, nothing is concatenated or logged.
    	if (Global.debug) {
    		Log.v(tag, orEmpty(StringTable.unscramble("") + message + PopupWindows.unscramble("")));
    	}
    }
    
    public static void logError(String tag, String message) {	
    	if (Global.debug) {
    		Log.e(tag, orEmpty(StringTable.unscramble("") + message + PopupWindows.unscramble("")));
    	}
    }
    
    public static void logWarning(String tag, String message) {
    	if (Global.debug) {
    		Log.w(tag, orEmpty(StringTable.unscramble("") + message + PopupWindows.unscramble("")));
    	}
    }
    
    public static void logDebug(String tag, String message) {
    	if (Global.debug) {
    		Log.d(tag, orEmpty(StringTable.unscramble("") + message + PopupWindows.unscramble("")));
    	}
    }

    public static void logInfo(String tag, String message) { 
    	if (Global.debug) {
    		Log.i(tag, orEmpty(StringTable.unscramble("") + message + PopupWindows.unscramble("")));
    	}
    }

}

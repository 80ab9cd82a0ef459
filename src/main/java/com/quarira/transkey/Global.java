/*
 * Logs heap and native-memory figures through android.util.Log, but only while the static debug
 * flag is true. The remaining static fields are shared settings and version strings that other
 * classes read.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.quarira.transkey.util.StringCodec;

public class Global {
	public static int CMVP_MODULE_SUPPORT_MODE;
	public static int useModule;
	/**
	 * Gates memoryStatusPrint. While it is false, that method does nothing.
	 */
	public static boolean debug = false;
	public static final int HMAC_ALGORITHM = 0;
	public static final String majorVersion = ""; //현재 배포 버전  [메이저         버전]
	public static final String minorVersion = ""; //							[마이너		버전]
	public static final String patchVersion = ""; //							[패치			버전]
	
	public static void memoryStatusPrint(Context context){
		if(debug){
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Runtime.getRuntime().freeMemory());
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Runtime.getRuntime().maxMemory());
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Runtime.getRuntime().totalMemory());
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Debug.getNativeHeapFreeSize());
			// Dividing by 1048576 turns bytes into MiB. For example, 52428800 bytes logs as 50.
			// The other lines log raw byte counts.
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Debug.getNativeHeapAllocatedSize() / 1048576L);
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble("") + Debug.getNativeHeapSize() / 1048576L);
			long dwMemory = Debug.getNativeHeapAllocatedSize();
			long dwHeapCount = 0; 
		    // Before Honeycomb, dwHeapCount is the per-app memory class, and dwMemory stays the
		    // native allocated size. From Honeycomb on, both come from the Java runtime: total
		    // heap, and total minus free. The two values therefore have different units depending
		    // on the branch.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    	ActivityManager activityManager = (ActivityManager) context.getSystemService(StringCodec.unscramble(""));
		        dwHeapCount = activityManager.getMemoryClass(); 
		    } else { 
		    	dwHeapCount = Runtime.getRuntime().totalMemory(); 
		    	dwMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); 
		    }

			Log.d(PopupWindows.unscramble(""),
				StringCodec.unscramble("") + dwMemory + PopupWindows.unscramble("") + dwHeapCount
			);
			Log.d(StringCodec.unscramble(""), PopupWindows.unscramble(""));
		}
	}
	
}

/*
 * Switchable wrapper over android.util.Log that prefixes each message with the calling file and
 * method. Logging stays off until setEnabled(true), because the static flag starts false. One tag
 * is shared by all calls and is "Log" until setTag changes it.
 */
package kr.co.evronor.lib.magic.idreader.utils.log;

import android.util.Log;

public class DLog {
    private static boolean isEnabled; // control print log
    private static String tag = Log.class.getSimpleName();

    public static void setEnabled(boolean value) {
        isEnabled = value;
    }

    public static void setTag(String tag) {
        DLog.tag = tag;
    }

    /**
     * Each vararg string is logged as its own entry, and a call with no arguments prints nothing;
     * i, e and w follow the same pattern.
     */
    public static void d(String... message) {
        if (isEnabled) {
            for (String msg : message) {
                Log.d(tag, message(msg));
            }
        }
    }

    public static void i(String... message) {
        if (isEnabled) {
            for (String msg : message) {
                Log.i(tag, message(msg));
            }
        }
    }

    public static void e(String... message) {
        if (isEnabled) {
            for (String msg : message) {
                Log.e(tag, message(msg));
            }
        }
    }

    public static void w(String... message) {
        if (isEnabled) {
            for (String msg : message) {
                Log.w(tag, message(msg));
            }
        }
    }

    private static String message(String str) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

        // 4: 로그 함수를 호출한 함수의 스택
        int offset = 4;
        // The depth is fixed, so message must be called directly from d, i, e or w. An extra
        // wrapper layer in between would report the wrong frame.
        StackTraceElement elem = stacks[offset];
        String msg = String.format("[%s::%s] %s",
                (elem.getFileName().replace(".java", "")),
                elem.getMethodName(),
                str);

        return msg;
    }
}

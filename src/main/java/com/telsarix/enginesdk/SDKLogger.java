package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log files: the normal log (all.log in the normal log directory), the debug log and
 * single lines written straight to a given file.
 */
public final class SDKLogger {

    private static volatile String normalLogPath;
    private static volatile String debugLogPath;

    private SDKLogger() {
    }

    static void initialize(Context context) {
        normalLogPath = getNormalLogPath(context);
        debugLogPath = SDKContext.getDebugLogDirectory(context) + File.separator + "debug.log";
    }

    static String getNormalLogPath(Context context) {
        return SDKContext.getNormalLogDirectory(context) + File.separator + "all.log";
    }

    /** @return 0 when the line was written, -1 when no module has set the log up or it failed */
    public static int normalLog(String tag, String msg) {
        final String PATH = normalLogPath;
        return PATH == null ? -1 : instantLog(PATH, tag, msg, true);
    }

    public static int debugLog(String tag, String msg) {
        Log.d(tag, msg);
        final String PATH = debugLogPath;
        return PATH == null ? -1 : instantLog(PATH, tag, msg, true);
    }

    public static synchronized int instantLog(String path, String tag, String msg, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(String.format(Locale.US, "%1$tF %1$tT.%1$tL [%2$s] %3$s%n", new Date(), tag, msg));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}

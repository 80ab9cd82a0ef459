package com.telsarix.enginesdk;

import android.os.SystemClock;

/** Writes a command's start, result and throwable to the normal log, tagged by its module (1 AV, 3 UP). */
final class SDKCommandLog {

    private final String tag;
    private final String command;
    private long startTime = -1;

    SDKCommandLog(int module, boolean async, int command) {
        this.tag = module == 1 ? "AV" : "UP";
        this.command = "[cmd:" + command + (async ? "][async] " : "] ");
    }

    void printStart() {
        startTime = SystemClock.elapsedRealtime();
        SDKLogger.normalLog(tag, command + "start");
    }

    /** A command logged without a start has no duration. */
    void printDone(int result) {
        SDKLogger.normalLog(tag, command + "done: " + result
                + (startTime < 0 ? "" : ", " + (SystemClock.elapsedRealtime() - startTime) + " ms"));
    }

    void printThrowable(Throwable t) {
        SDKLogger.normalLog(tag, command + "throwable: " + t);
    }
}

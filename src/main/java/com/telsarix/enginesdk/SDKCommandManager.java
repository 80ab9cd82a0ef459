/*
 * Records each command's start and end as lines appended to history.log under a history path.
 * createCommand takes the path from the module's context, while the static pair takes it as given.
 * The CommandInfo that the create call returns carries the path, thread id and start time that the
 * destroy call needs to log the duration.
 */
package com.telsarix.enginesdk;

import android.os.Process;
import android.os.SystemClock;

import java.io.File;

/**
 * The command history: every command a module runs is written to history.log in the module's
 * command log directory when it is created and when it is destroyed.
 */
final class SDKCommandManager {

    private static final String TAG = "CMD";
    private static final String HISTORY_FILE = "history.log";

    private final SDKContext context;

    SDKCommandManager(SDKContext context) {
        this.context = context;
    }

    CommandInfo createCommand(int command) {
        return createStaticCommand(command, context.getCommandHistoryPath());
    }

    void destroyCommand(CommandInfo commandInfo) {
        destroyStaticCommand(commandInfo);
    }

    static CommandInfo createStaticCommand(int command, String historyPath) {
        CommandInfo commandInfo = new CommandInfo(command, historyPath);
        // The final true appends, so the file keeps every command rather than only the last.
        SDKLogger.instantLog(historyPath + File.separator + HISTORY_FILE, TAG, commandInfo + " start", true);
        return commandInfo;
    }

    static void destroyStaticCommand(CommandInfo commandInfo) {
        // A null info logs nothing.
        if (commandInfo != null) {
            SDKLogger.instantLog(commandInfo.historyPath + File.separator + HISTORY_FILE, TAG, commandInfo + " done, "
                    + (SystemClock.elapsedRealtime() - commandInfo.startTime) + " ms", true);
        }
    }

    static final class CommandInfo {
        final int command;
        final String historyPath;
        /**
         * This is taken on the creating thread, so toString names the thread that started the
         * command even when destroy runs on another.
         */
        final int tid = Process.myTid();
        /**
         * elapsedRealtime does not follow wall-clock changes, so a start of 1000 and an end of
         * 1250 log 250 ms.
         */
        final long startTime = SystemClock.elapsedRealtime();

        CommandInfo(int command, String historyPath) {
            this.command = command;
            this.historyPath = historyPath;
        }

        @Override
        public String toString() {
            return "[cmd:" + command + "][tid:" + tid + "]";
        }
    }
}

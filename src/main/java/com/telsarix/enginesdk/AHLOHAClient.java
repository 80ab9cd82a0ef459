/*
 * Sends each error code or exception as one line, prefixed with its module and command numbers, to
 * TelemetryServer.report.
 */
package com.telsarix.enginesdk;

import com.telsarix.engine.stub.TelemetryServer;

/** Reports the SDK's errors and exceptions to the telemetry server. */
final class AHLOHAClient {

    private AHLOHAClient() {
    }

    static void sendError(int module, int command, int errorCode) {
        send(module, command, "error " + errorCode);
    }

    static void sendException(int module, int command, Throwable t) {
        send(module, command, "exception " + t);
    }

    private static void send(int module, int command, String report) {
        // For example, sendError(1, 3, 5) reports "[module:1][cmd:3] error 5".
        TelemetryServer.report("[module:" + module + "][cmd:" + command + "] " + report);
    }
}

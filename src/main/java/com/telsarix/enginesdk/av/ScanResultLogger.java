package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.SDKLogger;

import java.io.File;

/** Writes each scan's result to the scan result log. */
public class ScanResultLogger {

    private static volatile ScanResultLogger INSTANCE = null;

    private final String path;

    private ScanResultLogger(String path) {
        this.path = path;
    }

    public static void initialize(String path) {
        new File(path).getParentFile().mkdirs();
        INSTANCE = new ScanResultLogger(path);
    }

    public static ScanResultLogger getInstance() {
        return INSTANCE;
    }

    /** @param malwareInfo null when the file is clean or could not be scanned */
    public int writeSingleScanResult(int result, SingleScanElement element, MalwareInfo malwareInfo) {
        return SDKLogger.instantLog(path, "SCAN", "[result:" + result + "]" + (malwareInfo != null
                ? malwareInfo.toString() : "[path:" + element.getTargetPath() + "]"), true);
    }
}

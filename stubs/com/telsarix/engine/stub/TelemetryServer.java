package com.telsarix.engine.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's telemetry and sample servers, which cannot be had: keeps in memory the
 * error reports and the malware samples that the SDK sends.
 */
public final class TelemetryServer {

    private static final List<String> REPORTS = new ArrayList<String>();
    private static final Map<String, byte[]> SAMPLES = new LinkedHashMap<String, byte[]>();

    private TelemetryServer() {
    }

    public static synchronized void report(String report) {
        REPORTS.add(report);
    }

    public static synchronized void receiveSample(String sender, String name, byte[] data) {
        SAMPLES.put(sender + "/" + name, data);
    }

    /** The samples received, keyed by sender and file name. */
    public static synchronized Map<String, byte[]> getSamples() {
        return new LinkedHashMap<String, byte[]>(SAMPLES);
    }
}

package com.telsarix.engine.stub;

import android.os.Handler;
import android.util.Log;

import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.enginesdk.DigestUtils;
import com.telsarix.enginesdk.av.MalwareInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native anti-malware engine (libavengine.so), which cannot be had. Loading reads
 * the engine's version from the library file and the signature lists from the files beside it:
 * v3mobilen.v3d starts with the signature version, and each line of v3mobiled.v3d and
 * v3mobiled2.v3d is "sha256 type name" for a file that the list names (type: AntiVirus.MALWARE_TYPE;
 * PUP is found by a PUA scan only). Files found while sending is allowed are kept as samples for
 * the sample server (TelemetryServer).
 */
public final class AvEngine {

    private static final String TAG = "AvEngine";

    private final Map<String, String[]> signatures = new HashMap<String, String[]>();
    private final TreeMap<String, String> versions = new TreeMap<String, String>();
    private final List<String> samples = new ArrayList<String>();
    private boolean loaded = false;
    private boolean sendingAllowed = false;
    private boolean debug = false;
    private volatile boolean stopSending = false;

    public synchronized int load(String libraryPath) {
        final String DIR = new File(libraryPath).getParent() + File.separator;
        try {
            versions.put("libavengine.so", readLines(libraryPath).get(0).trim());
            versions.put("v3mobilen.v3d", readLines(DIR + "v3mobilen.v3d").get(0).trim());
            for (String list : new String[] {"v3mobiled.v3d", "v3mobiled2.v3d"}) {
                for (String line : readLines(DIR + list)) {
                    String[] fields = line.trim().split("\\s+", 3);
                    if (fields.length == 3 && !line.startsWith("#")) {
                        signatures.put(fields[0], new String[] {fields[1], fields[2]});
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "load failed. " + e);
            return -1;
        }
        loaded = true;
        return 0;
    }

    public synchronized int unload() {
        loaded = false;
        signatures.clear();
        samples.clear();
        return 0;
    }

    /** @return BLACK when the file is found, UNKNOWN when not, -1 when it cannot be read, -2 unloaded */
    public int scanFile(String path, boolean pua, MalwareInfo malwareInfo) {
        final String HASH = DigestUtils.getFileSHA256(path);
        synchronized (this) {
            if (!loaded) {
                return -2;
            } else if (HASH == null) {
                return AntiVirus.SCAN_RESULT_TYPE.NOT_AVAILABLE;
            }
            String[] signature = signatures.get(HASH);
            final int TYPE = signature == null ? AntiVirus.MALWARE_TYPE.NONE : Integer.parseInt(signature[0]);
            if (debug) {
                Log.d(TAG, path + " " + HASH + " type " + TYPE);
            }
            if (TYPE == AntiVirus.MALWARE_TYPE.NONE || (TYPE == AntiVirus.MALWARE_TYPE.PUP && !pua)) {
                return AntiVirus.SCAN_RESULT_TYPE.UNKNOWN;
            }
            malwareInfo.setDetection(path, signature[1], TYPE);
            if (sendingAllowed && !samples.contains(path)) {
                samples.add(path);
            }
            return AntiVirus.SCAN_RESULT_TYPE.BLACK;
        }
    }

    public synchronized int getReadyFileCount() {
        return samples.size();
    }

    public synchronized int setAllowFileSending(boolean allowed) {
        sendingAllowed = allowed;
        if (!allowed) {
            samples.clear();
        }
        return 0;
    }

    /** Sends the kept samples until none is left or sending is stopped; a message per file. */
    public int sendFiles(String sender, Handler handler) {
        stopSending = false;
        int sent = 0;
        while (!stopSending) {
            String path;
            synchronized (this) {
                if (samples.isEmpty()) {
                    break;
                }
                path = samples.get(0);
            }
            try {
                byte[] data = Files.readAllBytes(new File(path).toPath());
                TelemetryServer.receiveSample(sender, new File(path).getName(), data);
                sent++;
                if (handler != null) {
                    handler.obtainMessage(0, sent, 0, path).sendToTarget();
                }
            } catch (IOException e) {
                Log.w(TAG, "sample dropped, " + e);
            }
            synchronized (this) {
                samples.remove(path);
            }
        }
        return sent;
    }

    public int stopSendingFiles() {
        stopSending = true;
        return 0;
    }

    public synchronized int getVersionAll(TreeMap<String, String> out) {
        if (!loaded) {
            return -1;
        }
        out.putAll(versions);
        return 0;
    }

    public synchronized int setDebugOption() {
        debug = true;
        return 0;
    }

    static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }
}

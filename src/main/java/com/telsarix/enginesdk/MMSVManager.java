package com.telsarix.enginesdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The minimum and maximum supported API levels of each module's engine builds, read from the
 * working directory's "mmsv" file: one line per build, "module buildCounter minApi maxApi"
 * (module 0 AV, 2 UP). An update brings a new file.
 */
final class MMSVManager {

    private static final MMSVManager INSTANCE = new MMSVManager();
    static final String FILE_NAME = "mmsv";

    private List<int[]> builds;

    static MMSVManager getInstance() {
        return INSTANCE;
    }

    int getSupportedMinAPILevel(int module, int buildCounter) {
        int[] build = find(module, buildCounter);
        return build == null ? -1 : build[2];
    }

    int getSupportedMaxAPILevel(int module, int buildCounter) {
        int[] build = find(module, buildCounter);
        return build == null ? -1 : build[3];
    }

    synchronized int getLatestBuildCounter(int module) {
        int latest = -1;
        for (int[] build : builds()) {
            if (build[0] == module && build[1] > latest) {
                latest = build[1];
            }
        }
        return latest;
    }

    /** Reads the file again. @return 0, or -1 when it cannot be read */
    synchronized int update() {
        List<int[]> read = new ArrayList<int[]>();
        try (BufferedReader reader = new BufferedReader(new FileReader(SDKContext.getWorkingDirectory() + FILE_NAME))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 4 && !line.startsWith("#")) {
                    read.add(new int[] {Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                            Integer.parseInt(fields[2]), Integer.parseInt(fields[3])});
                }
            }
        } catch (IOException | RuntimeException e) {
            SDKLogger.normalLog("MMSV", "Cannot read MMSV data. " + e);
            return -1;
        }
        builds = read;
        return 0;
    }

    private synchronized int[] find(int module, int buildCounter) {
        for (int[] build : builds()) {
            if (build[0] == module && build[1] == buildCounter) {
                return build;
            }
        }
        return null;
    }

    private List<int[]> builds() {
        if (builds == null && update() != 0) {
            return new ArrayList<int[]>();
        }
        return builds;
    }
}

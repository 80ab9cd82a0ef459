package com.telsarix.enginesdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The versions and build counter of each loaded module (1 AV, 3 UP). After an update, a module
 * whose build counter the MMSV data has passed needs a patch. The MMSV data numbers a module one
 * lower (0 AV, 2 UP).
 */
final class EngineInfoManager {

    private static final Map<Integer, Info> INFO = new HashMap<Integer, Info>();

    private EngineInfoManager() {
    }

    static synchronized void setEngineInfo(int module, TreeMap<String, String> versions, int buildCounter) {
        INFO.put(module, new Info(versions, buildCounter));
    }

    static synchronized Map<String, String> getVersionAll(int module) {
        Info info = INFO.get(module);
        return Collections.unmodifiableMap(info == null ? new TreeMap<String, String>() : new TreeMap<String, String>(info.versions));
    }

    static synchronized int getBuildCounter(int module) {
        Info info = INFO.get(module);
        return info == null ? -1 : info.buildCounter;
    }

    static synchronized boolean isEnginePatchable(int module) {
        Info info = INFO.get(module);
        return info != null && info.patchable;
    }

    static synchronized void updateEngineInfo() {
        for (Map.Entry<Integer, Info> entry : INFO.entrySet()) {
            entry.getValue().patchable = MMSVManager.getInstance().getLatestBuildCounter(entry.getKey() - 1)
                    > entry.getValue().buildCounter;
        }
    }

    private static final class Info {
        final TreeMap<String, String> versions;
        final int buildCounter;
        boolean patchable;

        Info(TreeMap<String, String> versions, int buildCounter) {
            this.versions = versions;
            this.buildCounter = buildCounter;
        }
    }
}

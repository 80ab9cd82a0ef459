package com.telsarix.enginesdk.av;

import java.util.List;

/** Called on the main thread while a list scan runs and when it ends. */
public interface ListScanCallback {

    /**
     * @param result the engine's result for the file, negative when it could not be scanned
     * @param malwareInfo the malware found, null when the file is clean
     */
    void onScanned(int result, String path, MalwareInfo malwareInfo);

    void onComplete(int scannedCount, List<MalwareInfo> detected);

    void onCancel(int scannedCount, List<MalwareInfo> detected);
}

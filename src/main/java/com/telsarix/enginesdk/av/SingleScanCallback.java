package com.telsarix.enginesdk.av;

public interface SingleScanCallback {

    /** @param malwareInfo the malware found, null when the file is clean */
    void onComplete(int result, SingleScanElement element, MalwareInfo malwareInfo);

    void onScanError(int error, SingleScanElement element);
}

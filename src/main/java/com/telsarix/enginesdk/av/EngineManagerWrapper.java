package com.telsarix.enginesdk.av;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.engine.stub.AvEngine;

import java.util.TreeMap;

/** The anti-virus engine's native interface; the engine library is the stand-in AvEngine. */
public class EngineManagerWrapper {

    /** The wrapper of the loaded engine, for the list scan. */
    static volatile EngineManagerWrapper instance = null;

    final Context context;
    private final AvEngine engine = new AvEngine();

    public EngineManagerWrapper(AntiVirus antiVirus) {
        this.context = antiVirus.getBaseContext();
    }

    /** The device's ABI, which names the folder of the engine libraries in the assets. */
    public static String getCurrentABI() {
        return Build.SUPPORTED_ABIS[0];
    }

    /** @return 0, -401 when the engine needs a newer SDK, another negative code on failure */
    public int loadEngine(String libraryPath) {
        final int RESULT = engine.load(libraryPath);
        if (RESULT == 0) {
            instance = this;
        }
        return RESULT;
    }

    public int unloadEngine() {
        if (instance == this) {
            instance = null;
        }
        return engine.unload();
    }

    /** @return AntiVirus.SCAN_RESULT_TYPE, or a negative code when the file cannot be scanned */
    public int scanFile(SingleScanElement element, MalwareInfo malwareInfo) {
        return engine.scanFile(element.getTargetPath(), element.getScanScope() > AntiVirus.SCAN_SCOPE.MALWARE_ONLY,
                malwareInfo);
    }

    /** @return 0 when a running list scan was told to stop, -1 when none runs */
    public int cancelScanList() {
        ListScanAsyncTask task = ListScanAsyncTask.getInstance();
        return task != null && task.cancelScan() ? 0 : -1;
    }

    public int getReadyFileCountToSend() {
        return engine.getReadyFileCount();
    }

    public int setAllowFileSending(SendingFileProperties properties) {
        return engine.setAllowFileSending(properties.isAllowed());
    }

    /** @return the number of files sent, or a negative code */
    public int sendFiles(Context context, Handler handler) {
        return engine.sendFiles(context.getPackageName(), handler);
    }

    public int stopSendingFiles() {
        return engine.stopSendingFiles();
    }

    public int getVersionAll(TreeMap<String, String> versions) {
        return engine.getVersionAll(versions);
    }

    public int setDebugOption() {
        return engine.setDebugOption();
    }
}

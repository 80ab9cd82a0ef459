package com.telsarix.enginesdk.up;

import android.os.Build;

import com.telsarix.enginesdk.Updater;
import com.telsarix.engine.stub.UpdaterEngine;

import java.util.TreeMap;

/** The updater's native interface; the updater library is the stand-in UpdaterEngine. */
public class EngineManagerWrapper {

    /** The wrapper of the loaded updater, for the update task. */
    static volatile EngineManagerWrapper instance = null;

    private final UpdaterEngine engine = new UpdaterEngine();

    public EngineManagerWrapper(Updater updater) {
    }

    public static String getCurrentABI() {
        return Build.SUPPORTED_ABIS[0];
    }

    /** @return 0, -401 when the updater needs a newer SDK, another negative code on failure */
    public int loadUpdater(String libraryPath) {
        final int RESULT = engine.load(libraryPath);
        if (RESULT == 0) {
            instance = this;
        }
        return RESULT;
    }

    public int initUpdater(String workingDirectory, int apiLevel) {
        return engine.init(workingDirectory, apiLevel);
    }

    public int unloadUpdater() {
        if (instance == this) {
            instance = null;
        }
        return engine.unload();
    }

    /** @return 0, or -1011 invalid licence, -1000 licence or package, -1012 code.prod, -401 patch */
    public int checkLicenseValidity(String license, String packageName) {
        return engine.checkLicenseValidity(license, packageName);
    }

    public int getOperationFlag() {
        return engine.getOperationFlag();
    }

    public int startAuthentication(AuthElement element, AuthResult authResult) {
        return engine.authenticate(element.getLicenseNum());
    }

    public int cancelSuarez() {
        return engine.cancel();
    }

    int update(String license) {
        return engine.update(license);
    }

    public int getVersionAll(TreeMap<String, String> versions) {
        return engine.getVersionAll(versions);
    }

    public int setDebugOption() {
        return engine.setDebugOption();
    }

    public int getProductCode() {
        return engine.getProductCode();
    }
}

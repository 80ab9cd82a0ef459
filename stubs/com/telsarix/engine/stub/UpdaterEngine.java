package com.telsarix.engine.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the native updater (libupdater.so, run_pie and the SUarez tools) and its licence
 * and update servers, which cannot be had. There is no licence server to confirm a licence, so
 * every licence is refused (-1011): by checkLicenseValidity, by authentication and by an update's
 * first step, its authentication. code.prod ("package", "product" and "flag" lines) names the
 * product.
 */
public final class UpdaterEngine {

    private static final int INVALID_LICENSE = -1011;

    private String libraryVersion;
    private String engineDirectory;
    private boolean loaded = false;

    public synchronized int load(String libraryPath) {
        try {
            libraryVersion = AvEngine.readLines(libraryPath).get(0).trim();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        loaded = true;
        return 0;
    }

    /** @param workingDirectory the SDK's directory, which holds the engine directory */
    public synchronized int init(String workingDirectory, int apiLevel) {
        engineDirectory = workingDirectory + "engine/";
        return loaded && new File(engineDirectory + "SUarez/tools/version").isFile() ? 0 : -1;
    }

    public synchronized int unload() {
        loaded = false;
        return 0;
    }

    public int checkLicenseValidity(String license, String packageName) {
        Properties codeProd = readCodeProd();
        if (codeProd == null) {
            return -1012;
        } else if (!packageName.equals(codeProd.getProperty("package"))) {
            return -1000;
        }
        return authenticate(license);
    }

    public int authenticate(String license) {
        return INVALID_LICENSE;
    }

    public int update(String license) {
        return authenticate(license);
    }

    public int cancel() {
        return 0;
    }

    public int getOperationFlag() {
        return Integer.parseInt(readCodeProd().getProperty("flag", "0"));
    }

    public int getProductCode() {
        return Integer.parseInt(readCodeProd().getProperty("product", "-1"));
    }

    public synchronized int getVersionAll(TreeMap<String, String> versions) {
        try {
            versions.put("libupdater.so", libraryVersion);
            versions.put("SUarez", AvEngine.readLines(engineDirectory + "SUarez/tools/version").get(0).trim());
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public int setDebugOption() {
        return 0;
    }

    private synchronized Properties readCodeProd() {
        try (InputStream in = new FileInputStream(engineDirectory + "code.prod")) {
            Properties codeProd = new Properties();
            codeProd.load(in);
            return codeProd;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}

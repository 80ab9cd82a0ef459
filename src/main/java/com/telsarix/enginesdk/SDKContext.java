package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Base of the engine modules (AntiVirus, Updater): the module's state, the files it unpacks from
 * the assets into the engine's working directory, and the SDK's log directories.
 * <br />States: 0x10100 constructing, 0x101 created, 0x10200 loading, 0x201 loaded, 0x10400
 * unloading, 0x401 unloaded. The bit 0x10000 marks a state in progress, which locks the module.
 * <br />It is no ContextWrapper: the modules' own destroy() would clash with Context's hidden one.
 */
public abstract class SDKContext {

    /** The engine's working directory below the app's files directory. */
    static final String WORKING_DIR_OF_ENGINE = "/telsarix/engine/";

    /** The SHA-256 list of the working directory's files, which SDKVerify checks. */
    static final String HASH_LIST_NAME = "SHA256SUMS";

    private static final String ASSET_DIR_OF_ENGINE = "telsarix/engine/";
    private static final String LOG_DIR = "/telsarix/log/";
    private static final int LOCKED = 0x10000;

    private static volatile String workingDirectory;

    /** The module's working directory; it ends with a separator. */
    protected final String LOCAL_WORKING_DIR;

    private final Context baseContext;
    private volatile int state;

    SDKContext(Context context) {
        baseContext = context;
        LOCAL_WORKING_DIR = getWorkingDirectory(context);
        workingDirectory = LOCAL_WORKING_DIR;
        SDKLogger.initialize(context);
    }

    /**
     * Copies each asset into the working directory under the given name, or under the asset's own
     * name when the name is null, with the list of the files' hashes and the MMSV data. A file
     * already there is kept, so files that an update wrote stay.
     */
    protected void initialize(Map<String, String> files) throws IOException {
        files.put(ASSET_DIR_OF_ENGINE + HASH_LIST_NAME, null);
        files.put(ASSET_DIR_OF_ENGINE + MMSVManager.FILE_NAME, null);
        for (Map.Entry<String, String> file : files.entrySet()) {
            String name = file.getValue() != null ? file.getValue() : new File(file.getKey()).getName();
            File dest = new File(LOCAL_WORKING_DIR + name);
            if (!dest.exists()) {
                SDKUtils.copyFromAsset(baseContext, file.getKey(), dest.getPath(), 0L);
            }
        }
    }

    /** The working directory of the last module created, for the managers that have no context. */
    static String getWorkingDirectory() {
        return workingDirectory;
    }

    protected void checkSupportedAPILevel() throws UnsupportedOperationException {
        if (Build.VERSION.SDK_INT < getMinSupportedAPILevel() || Build.VERSION.SDK_INT > getMaxSupportedAPILevel()) {
            throw new UnsupportedOperationException("API level " + Build.VERSION.SDK_INT + " is not supported.");
        }
    }

    public Context getBaseContext() {
        return baseContext;
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected boolean hasState(int state) {
        return (this.state & state) == state;
    }

    protected boolean isLocked() {
        return (state & LOCKED) != 0;
    }

    protected boolean isLoaded() {
        return (state & 0x200) != 0;
    }

    protected boolean isRunnable() {
        return state == 0x201;
    }

    protected boolean isLoadable() {
        return state == 0x101 || state == 0x401;
    }

    protected boolean isAlreadyUnloaded() {
        return state == 0x401;
    }

    public static String getNormalLogDirectory(Context context) {
        return context.getFilesDir() + LOG_DIR + "normal";
    }

    public static String getDebugLogDirectory(Context context) {
        return context.getFilesDir() + LOG_DIR + "debug";
    }

    public static String getCommnandLogDirectory(Context context) {
        return context.getFilesDir() + LOG_DIR + "command";
    }

    public static String getWorkingDirectory(Context context) {
        return context.getFilesDir() + WORKING_DIR_OF_ENGINE;
    }

    public abstract int getMinSupportedAPILevel();

    public abstract int getMaxSupportedAPILevel();

    public abstract Map<String, String> getVersionAll();

    public abstract boolean isEnginePatchable();

    protected abstract int load() throws PatchRequiredException;

    protected abstract int unload();

    protected abstract String getCommandHistoryPath();

    protected abstract String getCommandHistoryNativePath();

    protected abstract void setEngineInfo();

    protected abstract String getModuleName();
}

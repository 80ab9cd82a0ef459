/*
 * Wraps a native updater library behind a process-wide singleton. setContext validates the license
 * argument and constructs the instance, which stages the native library, run_pie, code.prod and
 * the unpacked SUAREZ asset under the app files directory. It then runs SDKVerify on the updater
 * engine files, loads the library, checks the license and records the operation flag. Most
 * operations create a command record through SDKCommandManager, call checkEngineState first and
 * log their outcome. authenticate and update wrap their native calls in WorkObject subclasses
 * registered with a WorkManager, whose start, cancel and done callbacks run the work and report to
 * the caller's callback. State codes set through setState bracket load and unload, and the static
 * paths and MANAGER set by the constructor are shared by all these methods.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.up.AuthCallback;
import com.telsarix.enginesdk.up.AuthElement;
import com.telsarix.enginesdk.up.AuthResult;
import com.telsarix.enginesdk.up.EngineManagerWrapper;
import com.telsarix.enginesdk.up.UpdateAsyncTask;
import com.telsarix.enginesdk.up.UpdateCallback;
import com.telsarix.enginesdk.up.UpdateElement;
import com.telsarix.enginesdk.up.UpdateResult;
import com.telsarix.enginesdk.up.UpdateTaskObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

/**
 * Instances are created only by setContext through the private constructor, and getInstance
 * returns null until that succeeds.
 */
public class Updater extends SDKContext {

    /**
     * Subdirectory names appended to the command log directory: MODULE_DIR for the Java command
     * history and debug log paths, NATIVE_MODULE_DIR for the native command history path.
     */
    static final String MODULE_DIR = "up";
    static final String NATIVE_MODULE_DIR = "upn";

    /**
     * LIB_NAME and RUN_PIE_NAME are the files the updater runs from. The underscore-suffixed names
     * are staged copies, which copyFileFromUnderscore copies over them whenever their modification
     * times differ.
     */
    static final String LIB_NAME = "libupdater.so";
    static final String PACKED_LIB_NAME = "libupdater_";
    static final String LIB_NAME_UNDERSCORE = "libupdater_.so";
    static final String RUN_PIE_NAME = "run_pie";
    static final String RUN_PIE_NAME_UNDERSCORE = "run_pie_";
    /**
     * Used as the asset file name, as the key for its version in the version map, and as the
     * prefix of the report exclusion directories.
     */
    static final String SUAREZ = "SUarez";

    private static final String TAG = "UP";
    /**
     * Joined with the external storage path and the package name by getSuarezLogPathInSdcard.
     */
    private static final String SDCARD_INTERNAL_PATH_OF_SUAREZ = "TelsaRix/SUarez/";
    static final String ASSET_INTERNAL_PATH_OF_TELSARIX = "telsarix" + File.separator;
    /**
     * setupSuarez opens this asset as a zip stream, while the constructor prefixes the app files
     * directory to the same relative path to get the extraction directory.
     */
    static final String ASSET_INTERNAL_PATH_OF_SUAREZ  = ASSET_INTERNAL_PATH_OF_TELSARIX + "engine" + File.separator + SUAREZ;
    static final String CODE_PROD_NAME = "code.prod";
    static final String ASSET_INTERNAL_PATH_OF_CODE_PROD = ASSET_INTERNAL_PATH_OF_TELSARIX + "engine" + File.separator + CODE_PROD_NAME;

    /**
     * Paths relative to the working directory under the SUAREZ directory. getExclusionsFromReports
     * returns this array itself, not a copy.
     */
    static final String REPORT_EXCLUSION_DIRS[] = new String[] {
                SUAREZ + File.separator + "tools",
                SUAREZ + File.separator + "down",
                SUAREZ + File.separator + "update",
                SUAREZ + File.separator + "backup"
            };

    public static class SERIAL_ENCODING {
        /**
         * Encode value : Plain text
         */
        public static final int NONE = 0;
        /**
         * Encode value : Encoded text
         */
        public static final int ENCODING = 1;
    }
    
    public static class AUTHENTICATION_RESULT {
        /**
         * 사용자 인증 성공
         */
        public static final int AUTH_OK = 0;
        /**
         * 사용자 인증 실패
         */
        public static final int AUTH_FAILED = 2;
        /**
         * 사용자 기기 미등록 및 Temporary Updatable
         */
        public static final int AUTH_UNREGISTERED_TEMPORARY_UPDATABLE = 1;
        /**
         * 만료된 라이선스로 인해 인증 실패
         */
        public static final int AUTH_EXPIRED = 3;
        /**
         * 사용자 계정 등록 초과
         */
        public static final int AUTH_DEVICE_REGISTER_EXCEEDED = 4;
        /**
         * 기기 등록 정보 미존재
         */
        public static final int AUTH_DEVICE_REGISTER_DELETED = 5;
        /**
         * 사용자 인증을 위한 파라미터 에러
         */
        public static final int AUTH_PARAM_ERROR = -1;
    }

    /**
     * isValidNetworkOption accepts a connection only when its type is at least the chosen option.
     * So OPT_WIFI (1) rejects a type of 0, while OPT_MOBILE_OR_WIFI (0) accepts any type from 0
     * up, and TYPE_OTHERS (-1) is below both.
     */
    public static class NETWORK_OPTION {
        /**
         * 모바일 또는 Wi-Fi 업데이트 허용
         */
        public static final int OPT_MOBILE_OR_WIFI = 0;
        /**
         * Wi-Fi 업데이트만 허용
         */
        public static final int OPT_WIFI = 1;
        /**
         * 연결 case 정의
         */
        public static final int TYPE_OTHERS = -1;
    }

    public static class UPDATE_STEP {
        /**
         * 인증 단계
         */
        public static final int AUTHENTICATION = 1;
        /**
         * 엔진의 해당 변경 파일들 다운로드 단계
         */
        public static final int FILE_DOWNLOAD = 2;
        /**
         * 엔진 변경 단계
         */
        public static final int FILE_CHANGE = 3;
    }

    /**
     * Receives the operation flag read from the native manager once setContext has accepted the
     * license.
     */
    private static SDKOperationManager operationManager = SDKOperationManager.getInstance();

    /**
     * Volatile so the double-checked locking in setContext publishes the fully constructed
     * instance. It is cleared by destroy, by unload, and by the failure paths in setContext.
     */
    private static volatile Updater INSTANCE = null;
    /**
     * Native wrapper created by the constructor and used by every native call here. A successful
     * native unload nulls it, while the already-unloaded path in unload leaves it set.
     */
    private static EngineManagerWrapper MANAGER = null;
    /**
     * Replaced on every setContext call with a non-empty license, even when the instance already
     * exists. It is passed to the update task each time an update starts.
     */
    private static String LICENSE = null;
    /**
     * Absolute paths filled in by the constructor from the app files directory. load reads
     * UPDATER_PATH and WORKING_DIR_OF_TELSARIX, and the constructor's copies use the rest.
     */
    private static String UPDATER_PATH = null;
    private static String UPDATER_PATH_UNDERSCORE = null;
    private static String RUN_PIE_PATH = null;
    private static String RUN_PIE_PATH_UNDERSCORE = null;
    private static String WORKING_DIR_OF_TELSARIX = null;
    private static String WORKING_DIR_OF_SUAREZ = null;
    /**
     * Compared with the result of SDKUtils.getConnectedNetworkType in update, which then returns
     * -19.
     */
    static int NETWORK_NOT_CONNECTED = -1;
    private Context context;
    private SDKCommandManager commandManager;
    private MMSVManager mmsvManager;
    private WorkManager workManager;
    /**
     * Non-null while an update work object is registered, and update refuses a second one with -3.
     * The field is cleared by that object's done, or by its cancel when it returns 0.
     */
    private WorkObject updateObject = null;
    /**
     * Read by the update work object's cancel to decide whether to write a command log.
     * cancel(boolean) sets it for one call and then restores true.
     */
    private boolean cmdLogLoggable = true;

    /**
     * The paths must be set before the copies that read them, and the state becomes 0x101 only
     * after every staging step has finished. An IOException from any copy therefore propagates
     * before setContext can assign INSTANCE, although MANAGER has already been replaced.
     */
    private Updater(Context context) throws IOException, JSONException, SDKVerify.IntegrityException {
        super(context);
        this.context = context;
        MANAGER = new EngineManagerWrapper(this);

        // The ABI name selects which packed library asset is listed in the map below.
        String basicABI = EngineManagerWrapper.getCurrentABI();

        UPDATER_PATH = this.context.getFilesDir() + Updater.WORKING_DIR_OF_ENGINE + Updater.LIB_NAME;
        UPDATER_PATH_UNDERSCORE = this.context.getFilesDir() + Updater.WORKING_DIR_OF_ENGINE + Updater.LIB_NAME_UNDERSCORE;
        RUN_PIE_PATH = this.context.getFilesDir() + Updater.WORKING_DIR_OF_ENGINE + Updater.RUN_PIE_NAME;
        RUN_PIE_PATH_UNDERSCORE = this.context.getFilesDir() + Updater.WORKING_DIR_OF_ENGINE + Updater.RUN_PIE_NAME_UNDERSCORE;

        WORKING_DIR_OF_TELSARIX = this.context.getFilesDir() + File.separator + Updater.ASSET_INTERNAL_PATH_OF_TELSARIX;
        WORKING_DIR_OF_SUAREZ = this.context.getFilesDir() + File.separator + Updater.ASSET_INTERNAL_PATH_OF_SUAREZ;

        File libUnderScore = new File(Updater.UPDATER_PATH_UNDERSCORE);
        File lib = new File(Updater.UPDATER_PATH);

        File runUnderScore = new File(Updater.RUN_PIE_PATH_UNDERSCORE);
        File run = new File(Updater.RUN_PIE_PATH);

        // The packed library asset maps to LIB_NAME_UNDERSCORE and the run_pie_ asset maps to
        // null. The files copyFileFromUnderscore reads next carry these same underscore names.
        Map<String, String> files = new HashMap<String, String>();
        files.put("telsarix/engine/" + basicABI + File.separator + Updater.PACKED_LIB_NAME,
                Updater.LIB_NAME_UNDERSCORE);
        files.put("telsarix/engine/" + Updater.RUN_PIE_NAME_UNDERSCORE,
                null);
        initialize(files);

        // Each copy throws IOException if its underscore file is missing. It is skipped when the
        // target already has the same modification time.
        copyFileFromUnderscore(libUnderScore, lib);
        copyFileFromUnderscore(runUnderScore, run);

        // code.prod is staged before setContext checks the license, whose error codes -1012 and
        // -401 both name code.prod in their messages.
        copyCodeProd();
        setupSuarez(Updater.WORKING_DIR_OF_SUAREZ);

        this.commandManager = new SDKCommandManager(this);
        this.mmsvManager = MMSVManager.getInstance();
        this.workManager = new WorkManager();

        // load accepts this state only through the base class's isLoadable, since it tests for
        // 0x10100 explicitly.
        setState(0x101);
    }

    /**
     * An empty license is rejected before anything changes, so LICENSE keeps its old value. The
     * instance is built and published once under the class lock, and later calls only replace
     * LICENSE. On the failures checked below, the instance is dropped through destroy, a null
     * assignment, or unload followed by null, and an exception is thrown, so a later call retries
     * from the start.
     */
    protected static void setContext(Context context, String license) throws IllegalArgumentException, IOException, JSONException, InstantiationException, SDKVerify.IntegrityException, PatchRequiredException {
        if (SDKUtils.isEmptyString(license)) {
            throw new IllegalArgumentException("License cannot be empty.");
        }

        LICENSE = license;

        if (INSTANCE == null) {
            synchronized (Updater.class) {
                if (INSTANCE == null) {
                    // A static command record covers construction, verification, load and the
                    // license check. The finally below destroys it on every exit path, including
                    // thrown exceptions.
                    SDKCommandManager.CommandInfo staticCI =
                        SDKCommandManager.createStaticCommand(
                            0, getCommandHistoryPath(context));
                    try {
                        INSTANCE = new Updater(context);

                        // Verification runs after construction because the constructor is what
                        // stages the updater and run_pie files being checked.
                        if (new SDKVerify().verifyFiles(SDKVerify.GET_UP_ENGINE_FILES) == false) {
                            destroy();
                            throw new SDKVerify.IntegrityException("updater/run_pie integrity check has failed.");
                        }

                        // load returns -300 when either native call fails, and the instance is
                        // then dropped without unload.
                        if (INSTANCE.load() < 0) {
                            INSTANCE = null;
                            throw new InstantiationException("Failed to load Updater.");
                        }

                        // checkLicenseValidity runs checkEngineState, so it depends on the state
                        // that a successful load leaves.
                        int ret = INSTANCE.checkLicenseValidity(license, context.getPackageName());

                        SDKLogger.normalLog(TAG, "checkLicenseValidity result: " + ret);

                        // Negative codes unload the library first and then map to exceptions.
                        // -1011 and -1000 become IllegalArgumentException about the license or
                        // package, -1012 one about code.prod, and -401 becomes
                        // PatchRequiredException. Any other code becomes IOException carrying it,
                        // for example -5 gives "Failed checkLicenseValidity(error: -5).".
                        if (ret < 0) {

                            INSTANCE.unload();
                            INSTANCE = null;

                            if (ret == -1011)
                                throw new IllegalArgumentException("Invalid license number.");
                            else if(ret == -1000)
                                throw new IllegalArgumentException("Invalid license number or package name.");
                            else if (ret == -1012)
                                throw new IllegalArgumentException("Invalid code.prod file.");
                            else if (ret == -401) {
                                throw new PatchRequiredException("Invalid code.prod version. Updater Patch required.");
                            }else
                                throw new IOException("Failed checkLicenseValidity(error: " + ret + ").");
                        }

                        // The flag is read from the native manager only after the license has been
                        // accepted.
                        int operationFlag = MANAGER.getOperationFlag();
                        operationManager.setOperationFlag(operationFlag);

                        SDKLogger.normalLog(TAG, "operationFlag: 0x" + Integer.toHexString(operationFlag).toUpperCase());

                    } catch (PatchRequiredException e) {
                        // A patch-required load leaves nothing loaded, so the instance is dropped
                        // and a later setContext starts over.
                        INSTANCE = null;
                        throw e;
                    }  finally {
                        SDKCommandManager.destroyStaticCommand(staticCI);
                    }
                }

            }

        }
    }

    /**
     * Returns null, without throwing, until setContext succeeds, and again after unload or
     * destroy.
     */
    static Updater getInstance() throws IllegalStateException {
        return INSTANCE;
    }

    /**
     * Loads the native library from UPDATER_PATH and initialises it with WORKING_DIR_OF_TELSARIX
     * and the device API level. On success it sets state 0x201, fills EngineInfoManager through
     * setEngineInfo and returns 0. If either native call fails it restores the previous state and
     * returns -300, except that a load result of -401 throws PatchRequiredException after the
     * restore.
     */
    @Override
    protected int load() throws IllegalStateException, PatchRequiredException {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(1);

        SDKLogger.normalLog(TAG, "load start.");

        int ret = -1;

        try {
            if (INSTANCE == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }

            int beforeState = getState();
            // Proceeds when the state is 0x10100 or the base class reports the updater loadable.
            // Otherwise it throws IllegalStateException without changing the state.
            if(beforeState != 0x10100 && isLoadable() == false) {
                throw new IllegalStateException("Updater is not loadable.");
            }

            // Held only while the native calls run, because each outcome below replaces it.
            setState(0x10200);

            int loadResult = MANAGER.loadUpdater(Updater.UPDATER_PATH);

            if (loadResult < 0) {
                ret = -300;
                setState(beforeState);
                if(loadResult == -401)
                    throw new PatchRequiredException("Updater Patch required.");
            } else if (MANAGER.initUpdater(Updater.WORKING_DIR_OF_TELSARIX, Build.VERSION.SDK_INT) < 0) {
                ret = -300;
                setState(beforeState);
            } else {
                setState(0x201);
                // setEngineInfo runs checkEngineState, so it is called only after the state has
                // been set to 0x201.
                setEngineInfo();
                ret = 0;
            }

            SDKLogger.normalLog(TAG, "load done, result: " + ret);

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "load error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }

        return ret;
    }

    @Override
    protected int unload() throws IllegalStateException {
        // The command log gets exactly one final entry. On an exception printThrowable is called
        // and cll is nulled so the finally skips printDone; otherwise printDone records the
        // result.
        SDKCommandLog cll = new SDKCommandLog(3, false, 2);
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(2);

        SDKLogger.normalLog(TAG, "unload start.");

        int ret = -1;

        try {
            if (INSTANCE == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }

            int preState = getState();

            // When the base class reports the library already unloaded, only the state and
            // INSTANCE are reset, and MANAGER and the work manager are left as they are.
            if(isAlreadyUnloaded())
            {
                setState(0x401);
                ret = 0;
                INSTANCE = null;

                SDKLogger.normalLog(TAG, "already unloaded.");

            }
            else
            {
                // Marks the unload in progress. The authentication work object's cancel checks for
                // this value to skip its command log.
                setState(0x10400);

                // Ordered before waitTask, which blocks until the update task's latch reaches
                // zero.
                UpdateAsyncTask.unlockIfNeedRestoreAll(android.os.Process.myTid());

                // Waits with no timeout. See waitTask for the cases that return at once.
                waitTask(UpdateAsyncTask.getInstance());

                // The work manager is destroyed before the native unload is attempted, so it stays
                // destroyed even when unloadUpdater fails and the previous state is restored.
                workManager.destroy();

                if (MANAGER.unloadUpdater() < 0) {
                    ret = -301;
                    setState(preState);
                } else {
                    setState(0x401);

                    INSTANCE = null;
                    MANAGER = null;

                    ret = 0;
                }
                SDKLogger.normalLog(TAG, "unload done, result: " + ret);
            }
        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "unload error. " + th.toString());
            cll.printThrowable(th);
            cll = null;
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);

            if (cll != null) {
                cll.printDone(ret);
            }
        }

        return ret;
    }


    /**
     * Looks up the build counter stored under 3 in EngineInfoManager and passes 2 and that counter
     * to MMSVManager. 3 is the value this class passes as the module argument to
     * EngineInfoManager, SDKCommandLog and AHLOHAClient throughout.
     */
    @Override
    public int getMinSupportedAPILevel() throws IllegalStateException {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(3);

        SDKLogger.normalLog(TAG, "getMinSupportedAPILevel start.");

        try {
            checkEngineState();

            int buildCounter = EngineInfoManager.getBuildCounter(3);

            int ret =  this.mmsvManager.getSupportedMinAPILevel(2, buildCounter);

            SDKLogger.normalLog(TAG, "getMinSupportedAPILevel done, api level: " + ret);
            return ret;

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getMinSupportedAPILevel error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    /**
     * Same lookup as getMinSupportedAPILevel, but it asks MMSVManager for the maximum level.
     */
    @Override
    public int getMaxSupportedAPILevel() throws IllegalStateException {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(4);

        SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel start.");

        try {
            checkEngineState();

            int buildCounter = EngineInfoManager.getBuildCounter(3);

            int ret = this.mmsvManager.getSupportedMaxAPILevel(2, buildCounter);

            SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel done, api level: " + ret);

            return ret;

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    /**
     * Returns EngineInfoManager's map for 3, which setEngineInfo fills after each successful load
     * and update applies refresh through updateEngineInfo.
     */
    @Override
    public Map<String, String> getVersionAll() throws IllegalStateException {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(5);

        try {
            checkEngineState();

            return EngineInfoManager.getVersionAll(3);

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getVersionAll error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    /**
     * The command log records -400 when the engine is patchable and 0 otherwise. When an exception
     * is thrown, only the throwable is logged.
     */
    @Override
    public boolean isEnginePatchable() {

        SDKCommandLog cll = new SDKCommandLog(3, false, 20);
        cll.printStart();
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(20);

        SDKLogger.normalLog(TAG, "isEnginePatchable start.");

        boolean ret = false;

        try {
            checkEngineState();

            ret = EngineInfoManager.isEnginePatchable(3);
            SDKLogger.normalLog(TAG, "isEnginePatchable done, " + ret);

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "isEnginePatchable error. " + th.toString());
            cll.printThrowable(th);
            cll = null;
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);

            if (cll != null) {
                if (ret) {
                    cll.printDone(-400);
                } else {
                    cll.printDone(0);
                }
            }

        }

        return ret;
    }

    @Override
    protected String getCommandHistoryPath() {
        return getCommandHistoryPath(getBaseContext());
    }
    
    @Override
    protected String getCommandHistoryNativePath() {
        return getCommandHistoryNativePath(getBaseContext());
    }

    /**
     * Validates the arguments, then registers a WorkObject whose start runs the native
     * authentication and whose done reports to aCallback. It returns the WorkManager register
     * result. A non-zero result that was not thrown is reported through AHLOHAClient.sendError
     * with 3 and 8.
     */
    public int authenticate(final AuthElement aInfo, final AuthCallback aCallback) throws IllegalArgumentException, IllegalStateException {
        int ret = -1;

        if (aInfo == null) {
            throw new IllegalArgumentException("Invalid AuthElement");
        } else if (aCallback == null) {
            throw new IllegalArgumentException("Invalid AuthCallback");
        }

        SDKLogger.normalLog(TAG, "Authenticate called.");

        boolean bSOS = false;

        try {
            checkEngineState();

            // The timeout, license number and profile directory come from aInfo. The leading flags
            // are true, true, while the update work object passes false, false, 0.
            WorkObject wo = new WorkObject(true, true, aInfo.getTimeOutValue(), aInfo.getLicenseNum(), aInfo.getProfileDirPath()) {

                @Override
                protected Result start() {
                    boolean bAhohaError = false;
                    SDKCommandManager.CommandInfo commandInfo = Updater.this.commandManager.createCommand(10);
                    // Default result handed to the native call, which fills it in. done builds the
                    // same defaults when authentication does not return 0.
                    AuthResult authResult = new AuthResult(2, 0, null);
                    int retVal = -1;

                    try {
                        SDKCommandLog cll = new SDKCommandLog(3, true, 10);
                        cll.printStart();

                        SDKLogger.debugLog(TAG, "authentication start.");

                        retVal = MANAGER.startAuthentication(aInfo, authResult);

                        SDKLogger.debugLog(TAG, "authentication done. ret: " + retVal);

                        cll.printDone(retVal);

                        return new Result(retVal, authResult);

                    } catch (Throwable th) {
                        AHLOHAClient.sendException(3, 10, th);
                        bAhohaError = true;
                        throw th;
                    } finally {
                        // A non-zero result is reported as an error only when no exception was
                        // already sent for this run.
                        if(bAhohaError == false && retVal != 0) {
                            AHLOHAClient.sendError(3, 10, retVal);
                        }
                        Updater.this.commandManager.destroyCommand(commandInfo);
                    }
                }

                @Override
                protected int cancel() {
                    int beforeState = Updater.this.getState();
                    SDKCommandLog cll = null;

                    // no command log while the updater is unloading
                    if(beforeState !=  0x10400) {
                        cll = new SDKCommandLog(3, true, 11);
                        cll.printStart();
                    }

                    SDKCommandManager.CommandInfo commandInfo = Updater.this.commandManager.createCommand(11);

                    SDKLogger.debugLog(TAG, "authentication cancel start.");

                    int retVal = -1;

                    try {
                        retVal = MANAGER.cancelSuarez();

                        SDKLogger.debugLog(TAG, "authentication cancel result: " + retVal);

                    } finally {
                        Updater.this.commandManager.destroyCommand(commandInfo);

                        // This is the same test that created cll, so cll is non-null whenever
                        // printDone is reached here.
                        if(beforeState !=  0x10400) {
                            cll.printDone(retVal);
                        }
                    }
                    return retVal;
                }

                @Override
                protected void done(Result aResult) {

                    AuthResult authResult = null;

                    // A 0 result passes on the AuthResult filled by the native call. Any other
                    // code gets a fresh default result built with 2, 0 and null.
                    if (aResult.retValue == 0) {
                        authResult = (AuthResult) aResult.resultObject;

                    } else {
                        authResult = new AuthResult(2, 0, null);
                    }
                    // -102 reaches the callback as -100. Every other code passes through
                    // unchanged, so 0 stays 0 and 3 stays 3.
                    if(aResult.retValue == -102) {
                        aCallback.done(-100, aInfo, authResult);
                    } else {
                        aCallback.done(aResult.retValue, aInfo, authResult);
                    }

                    SDKLogger.normalLog(TAG, "authentication done result: " + aResult.retValue);
                }

            };

            ret = this.workManager.register(wo);

        } catch (Throwable th) {
            bSOS = true;

            SDKLogger.normalLog(TAG, "Authenticate call error. " + th.toString());
            throw th;
        } finally {
            if (!bSOS && ret != 0) {
                AHLOHAClient.sendError(3, 8, ret);
            }
        }

        return ret;
    }

    /**
     * Returns -3 when an update is already tracked or the work manager reports -2, -19 with no
     * connection, and -1001 when the connection type is below aInfo's network option. Otherwise it
     * returns the register result. A registered update runs asynchronously and reports through
     * aCallback.
     */
    public int update(final UpdateElement aInfo, final UpdateCallback aCallback) throws IllegalArgumentException, IllegalStateException {
        int ret = -1;
        boolean thrown = false;
        if (aInfo == null) {
            throw new IllegalArgumentException("Invalid UpdateElement");
        } else if (aCallback == null) {
            throw new IllegalArgumentException("Invalid UpdateCallback");
        }

        // This busy check returns before the try, so this -3 is never sent to AHLOHAClient, unlike
        // the -3 mapped from -2 further down.
        if(this.updateObject != null) {
            SDKLogger.normalLog(TAG, "update busy.");
            return -3;
        }

        SDKLogger.normalLog(TAG, "update called.");

        try {
            checkEngineState();

            // The connection type is read through aInfo's context, not through the updater's own
            // context.
            int netType = SDKUtils.getConnectedNetworkType(aInfo.getContext());

            if(netType == NETWORK_NOT_CONNECTED){
                SDKLogger.normalLog(TAG, "network not connected.");
                ret = -19;
                return ret;
            }

            if (!isValidNetworkOption(netType, aInfo.getNetworkOpt())) {
                SDKLogger.normalLog(TAG, "failed to get network option.");
                ret = -1001;
                return ret;
            }

            WorkObject wo = new WorkObject(false, false, 0) {

                @Override
                protected Result start() {
                    final SDKCommandManager.CommandInfo commandInfo = Updater.this.commandManager.createCommand(8);
                    final ConditionVariable cv = new ConditionVariable();

                    SDKLogger.debugLog(TAG, "update start.");

                    UpdateAsyncTask.initialize(aInfo, aCallback, new UpdateTaskObserver() {

                        // Called with the task's result. On 0 it applies the update through
                        // MMSVManager and refreshes engine info, returning MMSVManager's code, or
                        // -11 when there is no manager. Any non-zero input is turned into 0.
                        @Override
                        public int apply(int result) {
                            if(result == 0) {
                                if( Updater.this.mmsvManager != null )
                                {
                                    result = Updater.this.mmsvManager.update();
                                    EngineInfoManager.updateEngineInfo();
                                }
                                else
                                    result = -11;
                            } else {
                                result = 0;
                            }
                            return result;
                        }

                        @Override
                        public void done(int result) {
                            SDKLogger.normalLog(TAG, "update done. result: " + result);
                            // Codes 0 and 2 are not reported as errors, and every other code is
                            // sent with 3 and 8.
                            if(result != 0 && result != 2) {
                                AHLOHAClient.sendError(3, 8, result);
                            }
                            SDKCommandManager.destroyStaticCommand(commandInfo);
                            // Opening cv lets start return, and the root check below still runs
                            // afterwards on the thread that called done.
                            cv.open();

                            // Runs only on a 0 result and only when a RootChecker instance exists.
                            // The check is synchronous and its result and rule ID are only logged.
                            if(result == 0 &&
                                  RootChecker.getInstance() != null) {
                                RootCheckElement element = new RootCheckElement.Builder(Updater.this.getBaseContext()).setOptions(268435472).build();
                                RootCheckInfo info = new RootCheckInfo();
                                SDKLogger.normalLog(TAG, "hookiong result check, result: " + RootChecker.getInstance().startCheckSync(element, info) + " ruleID = " + info.getRuleID());
                            }
                        }

                    });

                    // Before HONEYCOMB execute is used. From HONEYCOMB on, THREAD_POOL_EXECUTOR is
                    // named explicitly so the task runs in the shared thread pool and not the
                    // serial default executor. Both pass LICENSE as the task argument.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        UpdateAsyncTask.getInstance().execute(LICENSE);
                    } else {
                        UpdateAsyncTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LICENSE);
                    }

                    SDKLogger.normalLog(TAG, "updating...");
                    cv.block();

                    return new Result(0);
                }
                
                @Override
                protected int cancel() {
                    // The flag is read once, so the log calls below stay consistent even if
                    // cancel(boolean) restores the field during this call.
                    final boolean isLoggable = cmdLogLoggable;
                    SDKCommandLog cll = null;
                    
                    if(isLoggable) {
                        cll = new SDKCommandLog(3, true, 9);
                        cll.printStart();
                    }
                    
                    SDKCommandManager.CommandInfo commandInfo = Updater.this.commandManager.createCommand(9);

                    SDKLogger.normalLog(TAG, "cancel start.");

                    boolean bAhohaError = false;
                    int retVal = -1;

                    try {
                        // Throws IllegalStateException when the updater is missing, locked or not
                        // runnable. That exception is logged and reported like any other thrown
                        // error.
                        Updater.this.checkEngineState();

                        retVal = MANAGER.cancelSuarez();

                        SDKLogger.normalLog(TAG, "cancel result: " + retVal);

                        // updateObject is cleared here only on a 0 result. Otherwise it stays set
                        // until done runs.
                        if(retVal == 0) {
                            Updater.this.updateObject = null;
                        }
                    } catch (Throwable th) {
                        SDKLogger.normalLog(TAG, "cancel error. " + th.toString());

                        if (isLoggable) {
                            cll.printThrowable(th);
                            cll = null;
                        }
                        AHLOHAClient.sendException(3, 9, th);
                        bAhohaError = true;
                        throw th;

                    } finally {
                        if (isLoggable) {
                            if (cll != null) {
                                cll.printDone(retVal);
                            }
                        }
                        if (bAhohaError == false && retVal != 0) {
                            AHLOHAClient.sendError(3, 9, retVal);
                        }
                        Updater.this.commandManager.destroyCommand(commandInfo);
                    }

                    return retVal;
                }
                
                @Override
                protected void done(Result aResult) {
                    // Clearing the field lets a new update be registered. Only -102 triggers
                    // aCallback.onCancel, with UpdateAsyncTask.CANCELLED and an empty
                    // UpdateResult.
                    Updater.this.updateObject = null;

                    if(aResult.retValue == -102) {
                        aCallback.onCancel(UpdateAsyncTask.CANCELLED, new UpdateResult());
                    }
                }
            };

            ret = this.workManager.register(wo);
            if(ret == 0) {
                this.updateObject = wo;
            } else if(ret == -2) {
                // A -2 from the work manager is reported to the caller as -3, the same code as the
                // busy check above.
                ret = -3;
            }


            if(ret == 0) {
                return ret;
            }

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "update call error. " + th.toString());
            AHLOHAClient.sendException(3, 8, th);
            thrown = true;
            throw th;
        } finally {
            if (!thrown && ret != 0) {
                AHLOHAClient.sendError(3, 8, ret);
            }
        }

        return ret;
    }

    /**
     * Unregisters the tracked update from the work manager and returns that result, or -1 when no
     * update is tracked. It leaves updateObject to be cleared by the work object itself.
     */
    public int cancel() throws IllegalStateException {
        if (this.updateObject != null) {
            return this.workManager.unregister(this.updateObject);
        }
        return -1;
    }

    public String getUpdaterVersion() {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(7);

        SDKLogger.normalLog(TAG, "getUpdaterVersion start.");

        try {
            checkEngineState();

            // The value is null when the version map has no entry under LIB_NAME.
            String ret = EngineInfoManager.getVersionAll(3).get(LIB_NAME);

            SDKLogger.normalLog(TAG, "getUpdaterVersion done, result: " + ret);

            return ret;

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getUpdaterVersion error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    public String getSuarezVersion() {
        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(6);

        SDKLogger.normalLog(TAG, "getSuarezVersion start.");

        try {
            checkEngineState();

            // The value is null when the version map has no entry under SUAREZ.
            String ret = EngineInfoManager.getVersionAll(3).get(SUAREZ);

            SDKLogger.normalLog(TAG, "getSuarezVersion done, result: " + ret);

            return ret;

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getSuarezVersion error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    /**
     * Native version info is collected into a TreeMap, so the entries are ordered by name. A
     * negative native result is logged and leaves EngineInfoManager unchanged. Otherwise the map
     * and MMSVManager's latest build counter for 2 are stored under 3.
     */
    @Override
    protected void setEngineInfo() {
        TreeMap<String, String> versionInfoMap = new TreeMap<String, String>();

        SDKCommandManager.CommandInfo ci = this.commandManager.createCommand(21);
        SDKLogger.normalLog(TAG, "setEngineInfo start.");
        try {
            checkEngineState();
            int ret = MANAGER.getVersionAll(versionInfoMap);

            if(ret < 0) {
                SDKLogger.normalLog(TAG, "setEngineInfo error, result: " + ret);
                return;
            }
            int buildCounter = this.mmsvManager.getLatestBuildCounter(2);
            EngineInfoManager.setEngineInfo(3, versionInfoMap, buildCounter);

            SDKLogger.normalLog(TAG, "setEngineInfo done.");
        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "setEngineInfo error. " + th.toString());
            throw th;
        } finally {
            this.commandManager.destroyCommand(ci);
        }
    }

    protected static String[] getExclusionsFromReports() {
        return Updater.REPORT_EXCLUSION_DIRS;
    }

    protected static String getCommandHistoryPath(Context context) {
        return getCommnandLogDirectory(context) + File.separator + Updater.MODULE_DIR;
    }

    protected static String getCommandHistoryNativePath(Context context) {
    	return getCommnandLogDirectory(context) + File.separator + Updater.NATIVE_MODULE_DIR;
    }

    protected static String getDebugLogPath(Context context) {
        return getDebugLogDirectory(context) + File.separator + Updater.MODULE_DIR;
    }

    protected static String getSuarezLogPathInSdcard(Context context) {
        // Example: the external storage path, then TelsaRix/SUarez/, then the package name, then
        // log/, ending with a separator.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + SDCARD_INTERNAL_PATH_OF_SUAREZ + context.getPackageName() + File.separator + "log/";
    }

    @Override
    protected String getModuleName() {
        return TAG;
    }

    /**
     * Forwards to MANAGER, which is null after destroy or a successful native unload.
     */
    protected int setDebugOption() {
        return MANAGER.setDebugOption();
    }

    /**
     * Drops both static references without unloading the native library or changing the state.
     * setContext calls it after a failed integrity check.
     */
    static void destroy() {
        INSTANCE = null;
        MANAGER = null;
    }


    int getProductCode() {
        try {
            checkEngineState();

            int productCode = MANAGER.getProductCode();

            SDKLogger.normalLog(TAG, "getProductCode done, " + productCode);

            return productCode;

        } catch (Throwable th) {
            SDKLogger.normalLog(TAG, "getProductCode error. " + th.toString());
            throw th;
        }
    }

    /**
     * Sets the flag read by the update work object's cancel for the length of one cancel call,
     * then restores true whatever the result.
     */
    int cancel(boolean isLoggable) {
        this.cmdLogLoggable = isLoggable;
        int ret = cancel();
        this.cmdLogLoggable = true;
        return ret;
    }

    /**
     * checkEngineState must pass first, so this works only after load has succeeded.
     */
    private int checkLicenseValidity(String license, String packageName) {
        checkEngineState();

        return MANAGER.checkLicenseValidity(license, packageName);
    }

    /**
     * Two checks apply: INSTANCE must be set, and the base class must report the updater unlocked
     * and runnable. The message shows the state in hex without a prefix, for example 10400.
     */
    private void checkEngineState() throws IllegalStateException {
        if (INSTANCE == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }
        if (isLocked() || isRunnable() == false) {
            throw new IllegalStateException("Updater Context is not workRunnable. state: " + Integer.toHexString(getState()));
        }
    }

    /**
     * Extracts the SUAREZ zip asset into strSuarezDir. Each file is written only when it is
     * missing or older than its adjusted entry time, then stamped with that time so the next run
     * skips it. Any failure logs the error, deletes the destination directory and rethrows.
     */
    private void setupSuarez(String strSuarezDir) throws IOException {
        File destDir = null;
        InputStream is = null;
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        boolean failed = false;

        try {
            destDir = new File(strSuarezDir);

            byte[] buffer = new byte[1024];
            int len = 0;

            // sdf formats the entry time in the default zone, and sdf2 parses that text back with
            // the explicit offset appended below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

            is = this.context.getAssets().open(ASSET_INTERNAL_PATH_OF_SUAREZ);
            zis = new ZipInputStream(is);

            ZipEntry ze = null;

            while((ze = zis.getNextEntry()) != null) {
                String filename = strSuarezDir + File.separator + ze.getName();
                File file = new File(filename);

                if(ze.isDirectory()) {
                    if(file.exists() == false && file.mkdirs() == false) {
                        throw new IOException("Failed mkdirs(" + filename + ")");
                    }
                } else {
                    long zeTime = ze.getTime();
                    // the entry time is reinterpreted as KST (+0900)
                    String timeString = sdf.format(new Date(zeTime)) + " +0900";
                    
                    // Example: on a device in UTC, an entry time of 12:00 UTC formats as 12:00:00
                    // and parses as 12:00 +0900, which is 03:00 UTC, nine hours earlier. On a
                    // device already at +0900 the value is unchanged. If parsing fails, the raw
                    // entry time is kept.
                    long zeTimeByKST = zeTime;
                    try {
                        zeTimeByKST = sdf2.parse(timeString).getTime();
                    } catch (ParseException e) { }
                    
                    long fileTime = file.lastModified();
                    boolean needToUpdate = true;
    
                    // An existing file whose modification time is equal to or later than the
                    // adjusted entry time is left untouched, and closeEntry skips the entry's
                    // data.
                    if(file.exists() && fileTime >= zeTimeByKST) {
                        needToUpdate = false;
                    }
    
                    if(needToUpdate) {
                        File parentDir = file.getParentFile();
                        if(parentDir.exists() == false && parentDir.mkdirs() == false) {
                            throw new IOException("Failed mkdirs(" + filename + ")");
                        }
    
                        fos = new FileOutputStream(file);
    
                        long zeSize = ze.getSize();
                        long zeReadSize = 0;
    
                        while((len = zis.read(buffer)) != - 1) {
                            fos.write(buffer, 0, len);
                            zeReadSize += len;
                        }
    
                        // The bytes read must match the size recorded in the entry, or the whole
                        // extraction fails and the directory is removed.
                        if(zeSize != zeReadSize) {
                            throw new IOException("Failed to copy file(" + filename + ")");
                        }
    
                        if(file.setLastModified(zeTimeByKST) == false) {
                            throw new IOException("Failed to set modified time(" + filename + ")");
                        }
    
                        // Each stream is closed once its file is done. On an exception, the
                        // finally closes whichever stream is still open.
                        fos.close();
                    }
                }

                zis.closeEntry();
            }
        } catch(Throwable th) {
        	SDKLogger.normalLog(TAG, "setupSuarez error. " + th.toString());
            failed = true;
            throw th;
        } finally {
            if(zis != null) {
                try { zis.close(); } catch(IOException e) { }
            }
            if(is != null) {
                try { is.close(); } catch(IOException e) { }
            }
            if(fos != null) {
                try { fos.close(); } catch(IOException e) { }
            }

            if(failed && destDir != null && destDir.exists()) {
                SDKUtils.delete(destDir);
            }
        }
    }

    /**
     * Copies underscoreFile over file unless file already carries the same modification time, then
     * copies that time onto file so the comparison matches on the next start. A missing underscore
     * file, a failed copy or a failed time update throws IOException, and on that path an existing
     * file is deleted.
     */
    private void copyFileFromUnderscore(File underscoreFile, File file) throws IOException {
        boolean failed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            long beforeModifiedTime;

            if(underscoreFile.exists())
            {
                beforeModifiedTime = underscoreFile.lastModified();
            }else
            {
                throw new IOException("Underscore file is not exists");
            }

            // Only equality is tested, so a target that is newer or older than the source is
            // overwritten.
            if(file.exists() && file.lastModified() == beforeModifiedTime) {
                return;
            }

            fis = new FileInputStream(underscoreFile);
            fos = new FileOutputStream(file);


            boolean result = SDKUtils.copyStream(fis, fos);

            if(result)
            {
                if(file.setLastModified(beforeModifiedTime) == false) {
                    throw new IOException("Failed to set modified time");
                }
            }else
            {
                throw new IOException("Failed to copy file");
            }

        } catch (IOException e) {
            failed = true;
            throw e;
        } finally {
            // The streams are closed here for every outcome. The failed-path delete runs only
            // after both closes complete without throwing.
            if(fis != null) {
                fis.close();
            }
            if(fos != null) {
                fos.close();
            }
            if(failed && file != null && file.exists()) {
                SDKUtils.delete(file);
            }
        }
    }

    /**
     * Copies the code.prod asset into the engine working directory with 0L as the last argument.
     * An IllegalArgumentException from the copy is rethrown as IOException, which the constructor
     * declares.
     */
    private void copyCodeProd() throws IOException {

        String destination = this.context.getFilesDir() + Updater.WORKING_DIR_OF_ENGINE + CODE_PROD_NAME;

        try {
            SDKUtils.copyFromAsset(this.context, ASSET_INTERNAL_PATH_OF_CODE_PROD, destination, 0L);
        } catch (IllegalArgumentException e) {
            throw new IOException("code.prod file copy failed");
        }

    }

    /**
     * Returns at once for a null task, a task without a latch, or a latch already at zero.
     * Otherwise it blocks until the count reaches zero. An interruption or other throwable while
     * waiting is printed, and the method returns without waiting further.
     */
    private void waitTask(PrePendingTask task)
    {
        if(task == null)
            return;

        CountDownLatch latch = task.getLock();

        if(latch == null)
            return;

        if(latch.getCount() == 0)
            return;

        try {
            latch.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: connection type 1 with option OPT_WIFI (1) passes. Type 0 with OPT_WIFI fails, and
     * update returns -1001.
     */
    private boolean isValidNetworkOption(int connectNetType, int option) {
        return connectNetType >= option;
    }

}

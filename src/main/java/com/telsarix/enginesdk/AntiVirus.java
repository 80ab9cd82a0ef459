/*
 * Wraps a native anti-virus engine as one instance per process. setContext builds that instance:
 * the constructor stages the rule files and the ABI-specific packed library through initialize,
 * the engine files are verified, and load starts the engine. Each public engine command opens a
 * command record, checks engine state and, for scans, the allowed operations, then closes the
 * record in finally. When the work is handed to a background thread, that thread's done callback
 * closes the record instead. List scans, cancellation and file sending are guarded by bit flags in
 * the state field so the same task cannot run twice at once. Static helpers write rule-file hashes
 * and debug-log hashes for reports.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.ListScanAsyncTask;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.enginesdk.av.ScanResultLogger;
import com.telsarix.enginesdk.av.SendingFileProperties;
import com.telsarix.enginesdk.av.SingleScanCallback;
import com.telsarix.enginesdk.av.SingleScanElement;
import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * 이 클래스는 Anti-Virus 엔진 제품을 제어하여 사용자에게 악성 파일 검사 기능을 제공합니다. 
 */
public class AntiVirus extends SDKContext {
    
    /** 이 모듈의 이름입니다. */
    private static final String TAG = "AV";
    
    /** 이 모듈의 서비스에 필요한 파일을 저장하는 디렉터리명 입니다. */
    private static final String MODULE_DIR = "av";
    
    /** JNI Layer에서 사용하는 이 모듈의 서비스에 필요한 파일을 저장하는 디렉터리명 입니다. */
    private static final String NATIVE_MODULE_DIR = "avn";
    
    /** 이 모듈의 Native Library 압축 파일 파일명 입니다. */
    private static final String PACKED_LIB_NAME = "libavengine";
    
    /** 이 모듈의 Native Library 파일명입니다. */
    private static final String LIB_NAME = "libavengine.so";
    
    /** v3d 서명 파일명입니다. */
    private static final String RULE_SIG_FILE_NAME = "v3mobiled.v3d";
    
    /** v3d 서명 파일명2 입니다. */
    private static final String RULE_SIG_FILE_NAME2 = "v3mobiled2.v3d";
    
    /** v3d 서명 이름 정보 파일명입니다. */
    private static final String RULE_NAME_FILE_NAME = "v3mobilen.v3d";
    
    /** 검사 결과를 저장하는 log 파일명입니다. */
    private static final String FILE_RESULT_LOG = "malware.log";
    
    /** 파일들의 해시값이 저장되는 log 이름입니다. */
    private static final String FILE_HASH_LOG = "hash.log";
    
    /**
     * Directory names that getExclusionsFromReports hands to report code. The array itself is
     * returned, so every caller sees this same object.
     */
    private static final String[] REPORT_EXCLUSION_DIRS = new String[] {
        "unzip", "caches", "shadow", 
    };
    
    /**
     * Names of the three rule files. getExclusionFilesFromReports returns this array, and
     * writeRuleHash walks it to hash each file it finds in the working directory.
     */
    private static final String[] REPORT_EXCLUSION_FILES = new String[] {
        RULE_SIG_FILE_NAME, RULE_SIG_FILE_NAME2, RULE_NAME_FILE_NAME, 
    };
    
    /**
     * The single instance. It is volatile so the unlocked first check in setContext sees a fully
     * built object. It is set back to null by destroy, by a failed setup and by unload.
     */
    private static volatile AntiVirus ANTIVIRUS_CONTEXT = null;
    
    /**
     * Engine manager shared by all commands and by the background runnables. The constructor
     * replaces it and destroy sets it to null, so it changes together with the singleton.
     */
    private static volatile EngineManagerWrapper ENGINE_MANAGER = null;
    
    /**
     * Decides which optional features the scan methods allow. Going by the exception messages,
     * these are PUA scans, targets other than installed apps, recursive scans and cloud scans.
     */
    private static SDKOperationManager operationManager = SDKOperationManager.getInstance();
    
    /**
     * Full path of the unpacked native library, made from the working directory and the name that
     * the constructor maps the packed library asset to.
     */
    private final String ENGINE_PATH;
    
    /**
     * Bit set of TASK_STATE flags for tasks in progress, changed only through the synchronized
     * helpers below. It is separate from the lifecycle state that getState, setState and hasState
     * work on.
     */
    private int state = TASK_STATE.STANDBY;
    
    private SDKCommandManager commandManager;
    
    private MMSVManager mmsvManager;
    
    /**
     * Reused for every single-file scan. Cancel, start and stop of file sending each create a new
     * PendingTaskThread instead.
     */
    private PendingTaskThread pendingTaskThread;
    /**
     * Created when sending starts and passed to the thread that stopSendingFiles creates. The
     * sending task's done counts down its lock and sets this field back to null, so it is null
     * whenever no send is running.
     */
    private PrePendingTaskImpl taskSendFiles = null;
    
    /**
     * Each flag is a separate bit, so several tasks can be recorded at once: LIST_SCAN |
     * SEND_FILES gives 0x5, and STANDBY is the empty set 0.
     */
    private static class TASK_STATE {
        static final int STANDBY = 0x0;
        static final int LIST_SCAN = 0x1;
        static final int CANCEL_LIST_SCAN = 0x2;
        static final int SEND_FILES = 0x4;
        static final int STOP_SEND_FILES = 0x8;  
    }

    /**
     * Runs only from setContext, under its class lock. Stages the engine files, creates the engine
     * manager and helper objects, and prepares the scan result log. If anything here throws, the
     * assignment in setContext never happens and no instance is published.
     */
    private AntiVirus(Context context) throws IOException, IllegalArgumentException, 
    		JSONException, SDKVerify.IntegrityException, NoSuchElementException {
        super(context);
        
        // Interim lifecycle state while setup is in progress. The last line of the constructor
        // replaces it once every helper exists.
        setState(0x10100);
        
        // The ABI names a subdirectory of the engine assets, for example "telsarix/engine/" + abi +
        // "/libavengine".
        final String ABI = EngineManagerWrapper.getCurrentABI();
        
        // Asset paths to stage. The three rule files carry no target name, and writeRuleHash later
        // looks for them under their own names in the working directory.
        Map<String, String> fileList = new HashMap<String, String>();
        fileList.put("telsarix/engine/" + RULE_SIG_FILE_NAME, null);
        fileList.put("telsarix/engine/" + RULE_SIG_FILE_NAME2, null);
        fileList.put("telsarix/engine/" + RULE_NAME_FILE_NAME, null);
        
        // Only the library asset depends on the ABI. It is mapped to LIB_NAME, the same name
        // ENGINE_PATH is built from, so load finds the unpacked library there.
        final String PACKED_LIB_ASSET = "telsarix/engine/" + ABI + File.separator + PACKED_LIB_NAME;
        fileList.put(PACKED_LIB_ASSET, LIB_NAME);
        
        // Hands the staged file list to the base class. The engine manager, the paths and the
        // helpers below are created only if this returns without throwing.
        initialize(fileList);
        
        // Replaces any manager left by an earlier instance. destroy() sets it to null again.
        ENGINE_MANAGER = new EngineManagerWrapper(this);
        ENGINE_PATH = LOCAL_WORKING_DIR + LIB_NAME;
        pendingTaskThread = new PendingTaskThread();
        
        commandManager = new SDKCommandManager(this);
        mmsvManager = MMSVManager.getInstance();
        
        // Prepares the scan result log at the normal log directory plus /av/malware.log.
        // getScanResultLogPath throws IllegalArgumentException for a null context before anything
        // is written.
        ScanResultLogger.initialize(getScanResultLogPath(context));
        // Marks setup as finished. setContext calls load() right after the object is published.
        setState(0x101);
    }
    
    /**
     * {@inheritDoc}
     * <br />
     * <br />이 클래스의 이름을 반환합니다. 
     */
    @Override
    public String toString() {
        // Returns the simple class name, "AntiVirus", with no package prefix.
        return this.getClass().getSimpleName();
    }
    
    /**
     * 클라이언트 프로세스에서 유일하게 존재할 수 있는 인스턴스를 생성하고 엔진을 로드합니다.
     * @param context 필수로 포함되어야 할 Android 시스템의 접근을 위한 {@link android.content.Context}입니다.
     * @exception SDKVerify.IntegrityException 엔진 파일의 무결성 검증에 실패했습니다.
     * @exception IOException 엔진 로드에 실패했습니다.
     */
    static void setContext(Context context) throws IllegalArgumentException, IOException, JSONException, 
    		SDKVerify.IntegrityException, PatchRequiredException, NoSuchElementException {
        // Double-checked locking. The unlocked read skips the lock once an instance exists, and
        // the second read under the class lock stops two threads from both building one.
        if (ANTIVIRUS_CONTEXT == null) {
            synchronized(AntiVirus.class) {
                if (ANTIVIRUS_CONTEXT == null) {
                    // A static command record covers the whole setup, because commandManager does
                    // not exist until the constructor finishes. The finally block releases it on
                    // every path.
                    SDKCommandManager.CommandInfo commandInfo = SDKCommandManager.createStaticCommand(
                            0, getCommandHistoryPath(context));
                    try {
                        // Published before verification and load so that getInstance() below and
                        // setEngineInfo() during load can reach it. Each failure path below clears
                        // it again.
                        ANTIVIRUS_CONTEXT = new AntiVirus(context);
                        SDKVerify sdkVerifier = new SDKVerify();
                        // If verification fails, destroy runs first, which nulls both the
                        // singleton and the engine manager, and only then is the integrity
                        // exception thrown.
                        if (!sdkVerifier.verifyFiles(SDKVerify.GET_AV_ENGINE_FILES)) {
                            AntiVirus.getInstance().destroy();
                            throw new SDKVerify.IntegrityException(
                                    "avengine/v3mobilen.v3d integrity check has failed");
                        }
                        
                        // load() returns 0 or -300 here. PatchRequiredException and unchecked
                        // throwables are handled by the catches below, which also clear the
                        // singleton before rethrowing.
                        if (ANTIVIRUS_CONTEXT.load() < 0) {
                            // A negative load result leaves no instance behind, so a later
                            // setContext call starts again from a fresh constructor.
                            ANTIVIRUS_CONTEXT = null;
                            throw new IOException("Fail to load AntiVirus");
                        }
                    } catch (PatchRequiredException exc) {
                        ANTIVIRUS_CONTEXT = null;
                        SDKLogger.normalLog(TAG, "PatchRequiredException " + exc.toString());
                        throw exc;
                    } catch (RuntimeException | Error exc) {
                        ANTIVIRUS_CONTEXT = null;
                        throw exc;
                    } finally {
                        // Runs on success and on every failure, so the static command record never
                        // outlives setup.
                        SDKCommandManager.destroyStaticCommand(commandInfo);
                    }
                }
            }
        }
    }
    
    /**
     * Returns null before setContext succeeds, and again after destroy or unload clears the
     * instance.
     */
    static AntiVirus getInstance() {
        return ANTIVIRUS_CONTEXT;
    }
    
    /**
     * 현재 SDK가 지원하는 최소 API Level을 반환합니다.
     * @return 최소 API Level
     */
    @Override
    public int getMinSupportedAPILevel() {
        // The getters share one shape: open a command record, check the engine, do the work, log
        // and rethrow any throwable, and close the record in finally whatever happens.
        SDKCommandManager.CommandInfo command = commandManager.createCommand(3);
        
        SDKLogger.normalLog(TAG, "getMinSupportedAPILevel start.");
        
        try {
            checkEngineState();
            // The counter lookup and the level lookup are both delegated. This method adds only
            // the state check, logging and command bookkeeping.
            final int BUILD_COUNTER = EngineInfoManager.getBuildCounter(1);
            final int VALUE = mmsvManager.getSupportedMinAPILevel(0, BUILD_COUNTER);
            SDKLogger.normalLog(TAG, "getMinSupportedAPILevel done, api level: " + VALUE);
            return VALUE;
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getMinSupportedAPILevel error. " + t.toString());
            // Rethrowing a Throwable compiles here because the try body can throw only unchecked
            // types. Callers therefore get the original exception object.
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * 현재 SDK가 지원하는 최대 API Level을 반환합니다.
     * @return 최대 API Level
     */
    @Override
    public int getMaxSupportedAPILevel() {
        // Same flow as getMinSupportedAPILevel, but asks mmsvManager for the upper bound.
        SDKCommandManager.CommandInfo command = commandManager.createCommand(4);
        
        SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel start.");
        
        try {
            checkEngineState();
            final int BUILD_COUNTER = EngineInfoManager.getBuildCounter(1);
            final int VALUE = mmsvManager.getSupportedMaxAPILevel(0, BUILD_COUNTER);
            SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel done, api level: " + VALUE);
            return VALUE;
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * 전체 모듈들의 버전을 반환합니다.
     * @throws IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     * @return 모듈 명을 key, 모듈 버전을 value로 하는 Map 
     */
    @Override
    public Map<String, String> getVersionAll() throws IllegalStateException {
        // Returns the map EngineInfoManager holds for module number 1. setEngineInfo stores the
        // engine's version map under that same number after a successful load.
        SDKCommandManager.CommandInfo command = commandManager.createCommand(5);
        try {
            
            checkEngineState();
            return EngineInfoManager.getVersionAll(1);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getVersionAll error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * Engine 패치가 가능한지 반환합니다.
     * @return Engine 패치 가능유무 
     * true 패치 가능, false 패치 불가능
     */
    @Override
    public boolean isEnginePatchable() {
        boolean patchable = false;
        
        // The internal log ends with printDone(-400) when a patch is possible and printDone(0)
        // otherwise. If the check throws, the throwable is printed instead and printDone is
        // skipped.
        SDKCommandLog internalLog = new SDKCommandLog(1, false, 20);
        internalLog.printStart();
        SDKCommandManager.CommandInfo command = commandManager.createCommand(20);

        SDKLogger.normalLog(TAG, "isEnginePatchable start.");
        
        try {
            checkEngineState();
            
            patchable = EngineInfoManager.isEnginePatchable(1);
            SDKLogger.normalLog(TAG, "isEnginePatchable done, " + patchable);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "isEnginePatchable error. " + t.toString());
            internalLog.printThrowable(t);
            // Setting the log to null tells the finally block not to print a completion line after
            // the throwable has been printed. The same pattern is used in scan, cancel and unload.
            internalLog = null;
           throw t; 
        } finally { 
            commandManager.destroyCommand(command);
            if (internalLog != null) {
                if (patchable) {
                    internalLog.printDone(-400);
                } else {
                    internalLog.printDone(0);                    
                }
            }
        }
        
        return patchable;
    }
    
    /**
     * 서명 버전 정보를 반환합니다.
     * @return 서명 버전
     */
    public String getSignatureVersion() {
        SDKCommandManager.CommandInfo command = commandManager.createCommand(6);
        
        SDKLogger.normalLog(TAG, "getSignatureVersion start.");
        
        try {
            checkEngineState();
            // The version map is keyed by file name, so the signature version is the entry for the
            // rule name file. The result is null when the map has no such key.
            final String VALUE = EngineInfoManager.getVersionAll(1).get(RULE_NAME_FILE_NAME);
            SDKLogger.normalLog(TAG, "getSignatureVersion done, result: " + VALUE);
            return VALUE;
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getSignatureVersion error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * 엔진 버전 정보를 반환합니다.
     * @return 엔진 버전
     */
    public String getEngineVersion() {
        SDKCommandManager.CommandInfo command = commandManager.createCommand(7);
        
        SDKLogger.normalLog(TAG, "getEngineVersion start.");
        
        try {
            checkEngineState();
            // The engine version is the map entry keyed by the library file name, which is the
            // same key that staging used for the unpacked library.
            final String VALUE = EngineInfoManager.getVersionAll(1).get(LIB_NAME);
            SDKLogger.normalLog(TAG, "getEngineVersion done, result: " + VALUE);
            return VALUE;
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getEngineVersion error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * 파일 단일에 대한 악성코드 검사를 수행합니다.
     * @param singleElement 파일 단일 검사를 수행할 파일의 정보를 담고있는 객체입니다. 
     * @param callback 검사 이후 결과를 반환 받을 콜백으로, null인 경우 에러가 발생합니다.
     * @return 명령의 함수 반환값
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     * @exception FileNotFoundException 검사 대상 파일이 존재하지 않을 경우 발생합니다.
     * @exception IllegalArgumentException 유효하지 않을 경우 발생합니다.
     * @exception UnsupportedOperationException 권한 설정이 제한된 경우 발생합니다. 
     */
    public int scan(SingleScanElement singleElement, SingleScanCallback callback)
            throws IllegalStateException, FileNotFoundException, IllegalArgumentException, 
            UnsupportedOperationException {
        // result is what the caller gets: 0 once the scan thread is running, -1 if it could not
        // start. errorCode records the thread start and decides whether the command record is
        // released here.
        int result = 0;
        int errorCode = -1;
        
        SDKCommandLog internalLog = new SDKCommandLog(1, false, 8);
        internalLog.printStart();
        SDKCommandManager.CommandInfo command = commandManager.createCommand(8);

        SDKLogger.normalLog(TAG, "scan Single start.");
        
        try {
            // Checks run in a fixed order: engine state, API level, arguments, then the allowed
            // operations. An unloaded engine is therefore reported before a null element or
            // callback.
            checkEngineState();
            checkSupportedAPILevel();
            
            if (singleElement == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }
            
            // SCAN_SCOPE.PUA and ALL both equal 3, so any scope above MALWARE_ONLY needs operation
            // 1.
            if (!operationManager.isAllowedOperation(1)
            		&& singleElement.getScanScope() > SCAN_SCOPE.MALWARE_ONLY) {
                throw new UnsupportedOperationException("PUA scan");
            }
            
            // Without operation 2, only elements that report themselves as installed may be
            // scanned.
            if (!operationManager.isAllowedOperation(2) 
                    && !singleElement.isInstalled()) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }
            
            if (!operationManager.isAllowedOperation(4) 
                    && singleElement.isRecursiveScanOn()) {
                throw new UnsupportedOperationException("R-Scan");
            }
            
            if (!operationManager.isAllowedOperation(8) 
                    && singleElement.getCloudScanType() != CLOUD_SCAN_TYPE.NONE) {
                    throw new UnsupportedOperationException("Cloud scan");
            }
            
            // Checked on the caller's thread, so a missing file fails at once with
            // FileNotFoundException instead of reaching the engine.
            final String TARGET_PATH = singleElement.getTargetPath();
            if (!new File(TARGET_PATH).exists()) {
                throw new FileNotFoundException("Cannot found [" + TARGET_PATH + "]");
            }
            
            // The command record moves to the runnable, whose done releases it with
            // destroyStaticCommand. It is released in the finally block below only if the thread
            // did not start.
            errorCode = pendingTaskThread.execute(null,
                    new SingleScanRunnable(singleElement, callback, command), null);
            
            // 작업 스레드가 시작되면 1을 반환합니다.
            if (errorCode == 1) {
                errorCode = 0;
                SDKLogger.normalLog(TAG, "scan Single started.");
            } else {
                SDKLogger.normalLog(TAG, "scan Single failed. ret: " + errorCode);
                // Every start result other than 1 becomes -1 for the caller, and the finally block
                // reports it as an error.
                errorCode = -1;
            }
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "scan Single error. " + t.toString());
            internalLog.printThrowable(t);
            internalLog = null;
            AHLOHAClient.sendException(1, 8, t);
            // Marks the exception path, so the finally block neither reports a plain error nor
            // prints a completion line.
            result = 1;
            throw t;
        } finally {
            // Example: if the thread start returns 0, errorCode becomes -1 and result becomes -1;
            // the error is sent and the command is released. A start value of 1 leaves result at 0
            // and the record with the runnable.
            if (result == 0 && errorCode != 0) {
                result = errorCode;
                AHLOHAClient.sendError(1, 8, errorCode);
            }
            
            if (errorCode != 0) {
                commandManager.destroyCommand(command);
            }
            
            if (internalLog != null) {
                internalLog.printDone(result);
            }
        }
        
        return result;
    }
    
    /**
     * 리스트 검사를 실행합니다.
     * @param listElement 리스트 검사를 수행할 폴더의 정보를 담고있는 객체입니다
     * @param callback 검사 결과를 반환 받을 콜백으로, null인 경우 에러가 발생합니다.
     * @return 명령의 함수 반환값
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     * @exception FileNotFoundException 검사 대상 폴더가 존재하지 않을 경우 발생합니다.
     * @exception IllegalArgumentException 유효하지 않을 경우 발생합니다.
     * @exception UnsupportedOperationException 권한 설정이 제한된 경우 발생합니다.
     */
    public int scan(ListScanElement listElement, ListScanCallback callback)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException, 
            UnsupportedOperationException {
        int result = 0;
        int errorCode = -1;
        final SDKCommandManager.CommandInfo command;
        
        SDKCommandLog internalLog = new SDKCommandLog(1, false, 9);
        internalLog.printStart();
        command = commandManager.createCommand(9);

        SDKLogger.normalLog(TAG, "scan List start.");
        
        try {
            checkEngineState();
            // Refuses to start while a cancel holds CANCEL_LIST_SCAN. This case throws
            // IllegalStateException rather than returning the busy code -3.
            checkTaskPending(TASK_STATE.CANCEL_LIST_SCAN);
            checkSupportedAPILevel();
            
            if (listElement == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }
            
            if (!operationManager.isAllowedOperation(1)
                    && listElement.getScanScope() > SCAN_SCOPE.MALWARE_ONLY) {
                throw new UnsupportedOperationException("PUA scan");
            }
            
            // Without operation 2, any non-null target directory is refused, including an empty
            // string.
            if (!operationManager.isAllowedOperation(2) 
                    && listElement.getTargetDirectory() != null) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }
            
            if (!operationManager.isAllowedOperation(4) 
                    && listElement.isRecursiveScanOn()) {
                throw new UnsupportedOperationException("R-Scan");
            }
            
            if (!operationManager.isAllowedOperation(8) 
                    && listElement.getCloudScanType() != CLOUD_SCAN_TYPE.NONE) {
                    throw new UnsupportedOperationException("Cloud scan");
            }
            
            final String TARGET_PATH = listElement.getTargetDirectory();
            // A null or empty directory skips the existence check, and the task is started with
            // the element as given.
            final boolean IS_EMPTY_PATH = SDKUtils.isEmptyString(TARGET_PATH);
            if (!IS_EMPTY_PATH && !new File(TARGET_PATH).exists()) {
                throw new FileNotFoundException("Cannot found [" + TARGET_PATH + "]");
            }
            
            // initialize returns false while the shared list scan task is still taken, and that
            // case is returned as -3. The observer's done runs when the scan ends: it clears
            // LIST_SCAN and releases the command record with destroyStaticCommand, because the
            // record outlives this call.
            boolean available = ListScanAsyncTask.initialize(listElement, callback, new TaskObserver() {
                
                @Override
                public void done(int result) {
                    SDKLogger.normalLog(TAG, "scan List done.");
                    if (result != 0) {
                        AHLOHAClient.sendError(1, 9, result);
                    }
                    releaseTaskState(TASK_STATE.LIST_SCAN);
                    SDKCommandManager.destroyStaticCommand(command);
                }
            });
            
            if (!available) {
                errorCode = -3;
                SDKLogger.normalLog(TAG, "scan List error, busy.");
                return errorCode;
            }
            
            // Before Honeycomb, execute() already runs AsyncTasks in parallel. From Honeycomb on
            // it runs them one after another, so the thread pool executor is named explicitly to
            // keep the scan from waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ListScanAsyncTask.getInstance().execute();
            } else {
                ListScanAsyncTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                
            }
            
            errorCode = 0;
            SDKLogger.normalLog(TAG, "ListScan started.");
            SDKLogger.normalLog(TAG, "ListScan element information: \n" 
                    + listElement.toString());
            
            // The flag is set only after the task has started, and the observer above clears it
            // when the scan ends.
            setTaskState(TASK_STATE.LIST_SCAN);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "scan List error. " + t.toString());
            internalLog.printThrowable(t);
            internalLog = null;
            AHLOHAClient.sendException(1, 9, t);
            result = 1;
            throw t;
        } finally {
            if (result == 0 && errorCode != 0) {
                AHLOHAClient.sendError(1, 9, errorCode);
            }
            
            // Only failures release the command record here. The busy code -3 leaves LIST_SCAN
            // alone, and a started scan (0) leaves both the flag and the record to the observer.
            if (errorCode != 0) {
                if (errorCode != -3) {
                    releaseTaskState(TASK_STATE.LIST_SCAN);
                }
                commandManager.destroyCommand(command);
            }
            
            if (internalLog != null) {
                internalLog.printDone(errorCode);
            }
        }

        // Returns 0 when the scan started. The busy path returns -3 from inside the try block, and
        // the finally block still runs before that return.
        return result;
    }
    
    /**
     * 검사를 취소합니다.
     * @return 명령의 함수 반환값
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     * @exception IllegalArgumentException 유효하지 않을 경우 발생합니다.
     */
    public int cancel(final TaskObserver taskObserver) 
            throws IllegalStateException, IllegalArgumentException {
        int result = 0;
        int errorCode = -1;
        final SDKCommandManager.CommandInfo command;
        
        SDKCommandLog internalLog = new SDKCommandLog(1, false, 10);
        internalLog.printStart();
        command = commandManager.createCommand(10);

        SDKLogger.normalLog(TAG, "cancel start.");
        
        try {
            if (taskObserver == null) {
                throw new IllegalArgumentException("Invalid TaskObserver");
            }
            
            checkEngineState();
            
            // The flag works as a lock, so only one cancel runs at a time. A second caller gets -3
            // and the running cancel is not affected.
            if (!setTaskState(TASK_STATE.CANCEL_LIST_SCAN)) {
                errorCode = -3;
                SDKLogger.normalLog(TAG, "cancel error, busy.");
                return errorCode;
            }
            
            PendingTaskThread thread = new PendingTaskThread();
            
            // The list scan task is passed as the third argument. stopSendingFiles uses the same
            // slot for the sending task it follows.
            errorCode = thread.execute(null, 
                    new PendingTaskThread.TaskRunnable() {

                @Override
                public int execute() {
                    return ENGINE_MANAGER.cancelScanList();
                }

                @Override
                public void done(int ret) {
                    // done builds its own log object, flagged true, separate from the caller-side
                    // log that was finished when cancel returned.
                    SDKCommandLog internalLog = new SDKCommandLog(1, true, 10);
                    internalLog.printStart();
                    
                    SDKLogger.normalLog(TAG, "cancel done, ret: " + ret);
                    
                    if (ret != 0) {
                        AHLOHAClient.sendError(1, 10, ret);
                    }
                    // The record and the flag are released before the observer is notified, so a
                    // new cancel started from inside taskObserver.done is not rejected as busy.
                    commandManager.destroyCommand(command);
                    releaseTaskState(TASK_STATE.CANCEL_LIST_SCAN);
                    taskObserver.done(ret);
                    
                    internalLog.printDone(ret);
                }
                
            }, ListScanAsyncTask.getInstance());
            
            SDKLogger.normalLog(TAG, "cancel started, ret: " + errorCode);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "cancel error. " + t.toString());
            internalLog.printThrowable(t);
            internalLog = null;
            AHLOHAClient.sendException(1, 10, t);
            result = 1;
            throw t;
        } finally {
            if (result == 0 && errorCode != 0) {
                AHLOHAClient.sendError(1, 10, errorCode);
            }
            
            // A started thread returns 1 and keeps the record and the flag for done. Unlike single
            // scan, cancel returns this raw 1 to its caller.
            if (errorCode != 1) {
                if (errorCode != -3) {
                    releaseTaskState(TASK_STATE.CANCEL_LIST_SCAN);
                }
                commandManager.destroyCommand(command);
            }
            
            if (internalLog != null) {
                internalLog.printDone(errorCode);
            }
        }
        
        return errorCode;
    }
    
    /**
     * 발견된 악성코드를 전송하기 위해 전송해야하는 파일의 개수를 반환합니다.
     * @return 0 이상일 때는 전송할 준비가 되어있는 파일의 개수, 음수일 때는 함수 수행 실패
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     */
    public int getReadyFileCountToSend() throws IllegalStateException {
        SDKCommandManager.CommandInfo command = commandManager.createCommand(11);
        
        SDKLogger.normalLog(TAG, "getReadyFileCountToSend start.");
        
        int count = -1;
        int result = 0;
        
        try {
            checkEngineState();
            
            count = ENGINE_MANAGER.getReadyFileCountToSend();
            SDKLogger.normalLog(TAG, "getReadyFileCountToSend ret: " + count);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "getReadyFileCountToSend error. " + t.toString());
            AHLOHAClient.sendException(1, 11, t);
            result = 1;
            throw t;
        } finally {
            // A negative count is reported as an engine error but still returned to the caller
            // unchanged.
            if (result == 0 && count < 0) {
                AHLOHAClient.sendError(1, 11, count);
            }
            
            commandManager.destroyCommand(command);
        }
        
        return count;
    }
    
    /**
     * 악성코드 파일 전송을 허용할지 설정합니다.
     * @param properties 파일 전송을 위한 SendingFileProperties 객체
     * @return 0일 때는 성공, 그 외에는 함수 수행 실패
     * @exception IllegalArgumentException properties가 null일 경우 발생합니다.
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     */
    public int setAllowFileSending(SendingFileProperties properties) 
            throws IllegalArgumentException, IllegalStateException {
        SDKCommandManager.CommandInfo command = commandManager.createCommand(12);
        
        SDKLogger.normalLog(TAG, "setAllowFileSending start.");
        
        // result starts at -1 and then holds the engine's return code. Here errorCode only marks
        // the exception path, which is the reverse of its role in the scan methods.
        int result = -1;
        int errorCode = 0;
        
        try {
            if (properties == null) {
                throw new IllegalArgumentException();
            }
            
            checkEngineState();
            
            result = ENGINE_MANAGER.setAllowFileSending(properties);
            SDKLogger.normalLog(TAG, "setAllowFileSending ret: " + result);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "setAllowFileSending error. " + t.toString());
            AHLOHAClient.sendException(1, 12, t);
            errorCode = 1;
            throw t;
        } finally {
            if (errorCode == 0 && result != 0) {
                AHLOHAClient.sendError(1, 12, result);
            }
            
            commandManager.destroyCommand(command);
        }
        
        return result;
    }
    
    /**
     * 수집된 악성코드의 upload를 시작합니다.
     * @return 명령의 함수 반환값
     * @exception IllegalStateException 엔진이 정상적인 상태가 아닐 경우 발생합니다.
     * @exception IllegalArgumentException 유효하지 않을 경우 발생합니다.
     */
    public int startSendingFiles(final Handler handler, final TaskObserver observer)
            throws IllegalArgumentException, IllegalStateException {
        int result = 0;
        int errorCode = -1;
        final SDKCommandManager.CommandInfo command = commandManager.createCommand(13);
        
        SDKLogger.normalLog(TAG, "startSendingFiles start.");
        
        try {
            if (observer == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }
            
            checkEngineState();
            
            // SEND_FILES stays set until the sending thread's done runs, so a second start during
            // a send returns -3.
            if (!setTaskState(TASK_STATE.SEND_FILES)) {
                errorCode = -3;
                SDKLogger.normalLog(TAG, "startSendingFiles busy error.");
                return errorCode;
            }
            
            // Created before the thread starts, so stopSendingFiles can pass it along as soon as
            // SEND_FILES is set.
            taskSendFiles = new PrePendingTaskImpl();
            errorCode = new PendingTaskThread().execute(null,
                    new PendingTaskThread.TaskRunnable() {
                
                @Override
                public int execute() {
                    return ENGINE_MANAGER.sendFiles(getBaseContext(), handler);
                }
                
                @Override
                public void done(int ret) {
                    SDKLogger.normalLog(TAG, "startSendingFiles done, ret: " + ret);
                    
                    // The lock is counted down first, so anything waiting on this send is released
                    // before the field is cleared and the observer runs.
                    taskSendFiles.getLock().countDown();
                    taskSendFiles = null;
                    
                    commandManager.destroyCommand(command);
                    releaseTaskState(TASK_STATE.SEND_FILES);
                    observer.done(ret);
                }
            }, null);
            
            SDKLogger.normalLog(TAG, "startSendingFiles started, ret: " + errorCode);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "startSendingFiles error. " + t.toString());
            AHLOHAClient.sendException(1, 13, t);
            result = 1;
            throw t;
        } finally {
            // 1 means the thread started. Any other value, including the busy code -3, is reported
            // as an error and returned to the caller.
            if (result == 0 && errorCode != 1) {
                AHLOHAClient.sendError(1, 13, errorCode);
            }
            
            if (errorCode != 1) {
                if (errorCode != -3) {
                    releaseTaskState(TASK_STATE.SEND_FILES);
                }
                commandManager.destroyCommand(command);
            }
        }
        
        return errorCode;
    }
    
    /**
     * 수집된 악성코드 upload를 중지합니다.
     * @return 명령의 함수 반환값
     * @exception IllegalArgumentException 유효하지 않을 경우 발생합니다.
     */
    public int stopSendingFiles(final TaskObserver observer) 
            throws IllegalArgumentException, IllegalStateException {
        int result = 0;
        int errorCode = -1;
        final SDKCommandManager.CommandInfo command = commandManager.createCommand(14);
        
        SDKLogger.normalLog(TAG, "stopSendingFiles start.");
        
        try {
            if (observer == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }
            
            checkEngineState();
            
            // STOP_SEND_FILES is a different bit from SEND_FILES, so a stop can start while a send
            // is running, but two stops cannot overlap.
            if (!setTaskState(TASK_STATE.STOP_SEND_FILES)) {
                errorCode = -3;
                SDKLogger.normalLog(TAG, "stopSendingFiles busy error.");
                return errorCode;
            }
            
            // taskSendFiles is passed as the third argument, and it is null when no send is in
            // progress.
            errorCode = new PendingTaskThread().execute(null,
                    new PendingTaskThread.TaskRunnable() {
                
                @Override
                public int execute() {
                    return ENGINE_MANAGER.stopSendingFiles();
                }
                
                @Override
                public void done(int ret) {
                    SDKLogger.normalLog(TAG, "stopSendingFiles done, ret: " + ret);
                    
                    if (ret != 0) {
                        AHLOHAClient.sendError(1, 14, ret);
                    }
                    
                    commandManager.destroyCommand(command);
                    releaseTaskState(TASK_STATE.STOP_SEND_FILES);
                    observer.done(ret);
                }
            }, taskSendFiles);
            
            SDKLogger.normalLog(TAG, "stopSendingFiles started, ret: " + errorCode);
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "stopSendingFiles error. " + t.toString());
            AHLOHAClient.sendException(1, 14, t);
            result = 1;
            throw t;
        } finally {
            if (result == 0 && errorCode != 1) {
                AHLOHAClient.sendError(1, 14, errorCode);
            }
            
            if (errorCode != 1) {
                if (errorCode != -3) {
                    releaseTaskState(TASK_STATE.STOP_SEND_FILES);
                }
                
                commandManager.destroyCommand(command);
            }
        }
        
        return errorCode;
    }
    
    @Override
    protected int load() throws PatchRequiredException {
        SDKCommandManager.CommandInfo command = commandManager.createCommand(1);
        
        SDKLogger.normalLog(TAG, "load start.");
        
        try {
            // Calling load on an engine that is already running does nothing and returns 0.
            if (isRunnable()) {
                SDKLogger.normalLog(TAG, "load already done.");
                return 0;
            }
            
            if (!isLoadable()) {
                throw new IllegalStateException("AntiVirus is not loadable.");
            }
            
            // The prior state is kept so that a failed load can restore it.
            final int FORMER_STATE = getState();
            setState(0x10200);

            // The native loader reports failure with a negative value. -401 becomes
            // PatchRequiredException, and any other negative value is mapped to -300.
            int result = ENGINE_MANAGER.loadEngine(ENGINE_PATH);
            
            if (result < 0) {
                // destroy clears the singleton and the engine manager, so after a failed load
                // setContext must run again before any command works.
                destroy();
                setState(FORMER_STATE);
                if (result == -401) {
                    throw new PatchRequiredException("AntiVirus Engine Patch required.");
                }
                result = -300;
            } else {
                // setEngineInfo begins with checkEngineState, so the new state is set before it is
                // called.
                setState(0x201);
                setEngineInfo();
                result = 0;
            }
            
            SDKLogger.normalLog(TAG, "load done. result: " + result);
            return result;
        } catch(Throwable t) {
            SDKLogger.normalLog(TAG, "load error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }

    @Override
    protected int unload() {
        int result = -1;

        SDKCommandLog internalLog = new SDKCommandLog(1, false, 2);
        SDKCommandManager.CommandInfo command = commandManager.createCommand(2);

        SDKLogger.normalLog(TAG, "unload start.");
        
        try {
            // If the engine is already unloaded, only the instance reference is dropped and 0 is
            // returned.
            if (isAlreadyUnloaded()) {
                setState(0x401);
                ANTIVIRUS_CONTEXT = null;
                result = 0;
                SDKLogger.normalLog(TAG, "unload already done.");
                return result;
            }
            
            // While an unload holds the interim state set below, a second call returns -3 instead
            // of unloading twice.
            if (hasState(0x10400)) {
                result = -3;
                SDKLogger.normalLog(TAG, "unload busy error.");
                return result;
            }
            
            final int FORMER_STATE = getState();
            setState(0x10400);
            
            // A running list scan is cancelled and sending is stopped directly on this thread
            // before the engine is unloaded. Their return codes are ignored.
            ENGINE_MANAGER.cancelScanList();
            ENGINE_MANAGER.stopSendingFiles();
            result = ENGINE_MANAGER.unloadEngine();
            
            // A failed unload restores the prior state, keeps the instance and returns -301.
            if (result < 0) {
                setState(FORMER_STATE);
                result = -301;
            } else {
                // On success, the instance and the manager are dropped before the final state is
                // set.
                destroy();
                setState(0x401);
                result = 0;
            }
            
            SDKLogger.normalLog(TAG, "unload done. result: " + result);
            return result;
        } catch(Throwable t) {
            SDKLogger.normalLog(TAG, "unload error. " + t.toString());
            internalLog.printThrowable(t);
            internalLog = null;
            throw t;
        } finally {
            commandManager.destroyCommand(command);
            if (internalLog != null) {
                internalLog.printDone(result);
            }
        }
    }
    
    @Override
    protected String getCommandHistoryPath() {
        // Instance form of the static getCommandHistoryPath(Context): both return the command log
        // directory followed by /av.
        return SDKContext.getCommnandLogDirectory(getBaseContext()) + File.separator + MODULE_DIR;
    }
    
    @Override
    protected String getCommandHistoryNativePath() {
        // Same as getCommandHistoryNativePath(Context): the command log directory followed by
        // /avn.
        return SDKContext.getCommnandLogDirectory(getBaseContext()) + File.separator + NATIVE_MODULE_DIR;
    }
    
    static String[] getExclusionsFromReports() {
        return REPORT_EXCLUSION_DIRS;
    }
    
    static String[] getExclusionFilesFromReports() {
        return REPORT_EXCLUSION_FILES;
    }
    
    /**
     * Static form of the command history path, for callers such as setContext that have no
     * instance yet.
     */
    static String getCommandHistoryPath(Context context) {
        return SDKContext.getCommnandLogDirectory(context) + File.separator + MODULE_DIR;
    }
    
    static String getCommandHistoryNativePath(Context context) {
        return SDKContext.getCommnandLogDirectory(context) + File.separator + NATIVE_MODULE_DIR;
    }
    
    /**
     * Per-module debug log folder. createFileHashInfo hashes the paths named inside the files
     * found here.
     */
    static String getDebugLogPath(Context context) {
        return SDKContext.getDebugLogDirectory(context) + File.separator + MODULE_DIR;
    }
    
    @Override
    protected void setEngineInfo() {
        // A TreeMap keeps the engine's version entries sorted by key before they are stored.
        TreeMap<String, String> info = new TreeMap<String, String>();
        SDKCommandManager.CommandInfo command = commandManager.createCommand(21);
        
        SDKLogger.normalLog(TAG, "setEngineInfo start.");

        try {
            checkEngineState();
            
            // A negative result skips storing and returns without throwing, so load still reports
            // success.
            final int RET = ENGINE_MANAGER.getVersionAll(info);
            if (RET < 0) {
                SDKLogger.normalLog(TAG, "setEngineInfo error, result: " + RET);
                return;
            }
            
            // Stores the versions, together with the latest build counter, under module number 1,
            // which is the key the version getters read.
            EngineInfoManager.setEngineInfo(1, info, 
                    	mmsvManager.getLatestBuildCounter(0));
            SDKLogger.normalLog(TAG, "setEngineInfo done.");
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "setEngineInfo error. " + t.toString());
            throw t;
        } finally {
            commandManager.destroyCommand(command);
        }
    }
    
    /**
     * Both steps always run, even if the first one fails. Failures go only to the SDK log and
     * logcat, and nothing is thrown.
     */
    static void writeAdditionalReports(Context context) {
        int result = writeRuleHash(context);
        if (result != 0) {
            SDKLogger.normalLog(TAG, "Cannot write rule signature hash.");
            Log.w(TAG, "Cannot write hash of rule signature. " + result);
        }
        
        result = createFileHashInfo(context);
        if (result != 0) {
            SDKLogger.normalLog(TAG, "Cannot create file hash.");
            Log.w(TAG, "Cannot create file hash. " + result);
        }
    }
    
    protected int setDebugOption() {
        // Delegates straight to the engine manager, without the command record and state checks
        // that the other commands use.
        return ENGINE_MANAGER.setDebugOption();
    }
    
    /**
     * Drops both static references only; the native engine is not unloaded here.
     */
    void destroy() {
    	ANTIVIRUS_CONTEXT = null;
    	ENGINE_MANAGER = null;
    }
    
    private static String getScanResultLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // Example: a normal log directory D gives the path D/av/malware.log.
        return SDKContext.getNormalLogDirectory(context) + File.separator + MODULE_DIR + File.separator + FILE_RESULT_LOG;
    }
    
    /**
     * A null singleton, whether never set, destroyed or unloaded, is reported as not initialized.
     * Otherwise a locked or unloaded lifecycle state is reported with that state in hex.
     */
    private void checkEngineState() throws IllegalStateException {
        if (ANTIVIRUS_CONTEXT == null) {
            throw new IllegalStateException("AntiVirus was not initialized.");
        } else if (isLocked() || !isLoaded()) {
            throw new IllegalStateException("AntiVirus Context is not runnable. state: " 
                    + Integer.toHexString(getState()));
        }
    }
    
    private void checkTaskPending(int taskState) {
        // Throws only when every bit of taskState is already set.
        if (hasTaskState(taskState)) {
            throw new IllegalStateException("AntiVirus Context is not scannable. state: " 
                    + Integer.toHexString(getState()));
        }
    }
    
    /**
     * True only when all bits of state are set. With this.state at 0x5, the mask 0x4 gives true
     * and the mask 0x6 gives false.
     */
    private synchronized boolean hasTaskState(int state) {
        return (this.state & state) == state;
    }
    
    /**
     * The test and the set happen under one monitor, so two threads cannot both claim the same
     * flag. Returns false if the flag was already set.
     */
    private synchronized boolean setTaskState(int state) {
        if (hasTaskState(state)) {
            return false;
        }
        
        this.state |= state;
        return true;
    }
    
    /**
     * Clears only the given bits: releasing 0x1 from 0x5 leaves 0x4.
     */
    private synchronized void releaseTaskState(int state) {
       this.state = this.state & ~state;
    }
    
    /**
     * Returns 0 when every write succeeded, otherwise the most recent nonzero logger result, or -1
     * if anything threw.
     */
    private static int writeRuleHash(Context context) {
        int ret = 0;
        
        try {            
            boolean normalAvailable = true;
            
            // If the normal logger fails on this header, every later line goes through instantLog
            // to the normal log path instead.
            ret = SDKLogger.normalLog(TAG, "Write v3d rule file information.");
            if(ret != 0) {
                normalAvailable = false;
                ret = SDKLogger.instantLog(SDKLogger.getNormalLogPath(context), 
                        TAG, "Write v3d rule file information.", true);
                if(ret != 0) {
                    Log.w(TAG, "Cannot write log by (" + ret + ").");
                }
            }
           
            final int LENGTH = REPORT_EXCLUSION_FILES.length;
            for (int i = 0; i < LENGTH; i++) {
                final String NAME =  REPORT_EXCLUSION_FILES[i];
                final String PATH = getWorkingDirectory(context) + NAME;
                final File FILE = new File(PATH);
                
                // A missing rule file produces a "No <name>" line, and the loop moves on to the
                // next file.
                if (!FILE.exists()) {
                    int logResult = 0;
                    if (normalAvailable) {
                        logResult = SDKLogger.normalLog(TAG, "No " + NAME);
                    } else {
                        logResult = SDKLogger.instantLog(SDKLogger.getNormalLogPath(context), 
                                TAG, "No " + NAME, true);
                    }
                    
                    if(logResult != 0) {
                        Log.w(TAG, "Cannot write no " + NAME + " message by (" + ret + ").");
                        ret = logResult;
                    }
                    continue;
                }
                
                // Formats the last-modified time in the device's default locale, with a numeric
                // time zone offset.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", 
                		Locale.getDefault());
                
                final String HASH_VALUE = DigestUtils.getFileSHA256(PATH);
                final String LAST_MODIFIED = dateFormat.format(new Date(FILE.lastModified()));
                final String FORMAT = "[path:%s][%s][SHA256:%s]";
                // Locale.US keeps the layout fixed. Each line reads [path:P][T][SHA256:H] for path
                // P, time T and hash H.
                final String MSG = String.format(Locale.US, FORMAT, PATH, LAST_MODIFIED, HASH_VALUE);
                
                int logResult = 0;
                if (normalAvailable) {
                    logResult = SDKLogger.normalLog(TAG, MSG);
                } else {
                    logResult = SDKLogger.instantLog(SDKLogger.getNormalLogPath(context), 
                            TAG, MSG, true);
                }
                
                if(logResult != 0) {
                    Log.w(TAG, "Cannot write hash of " + NAME + " " + LAST_MODIFIED + " by (" + ret + ").");
                    ret = logResult;
                }
            }
        } catch(Throwable t) {
            ret = -1;
            t.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Returns 0 when the folder is missing or empty, or when every file was handled. Returns -1 if
     * any read, hash or write throws, which also ends the loop.
     */
    private static int createFileHashInfo(Context context) {
        int ret = 0;
        
        File[] fileList = new File(getDebugLogPath(context)).listFiles();
        if(fileList == null || fileList.length == 0) {
            return ret;
        }
        
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            // hash.log goes in the debug log root, one level above the av folder being read.
            // FileWriter opens it without append, so each call starts the file afresh.
            bw = new BufferedWriter(new FileWriter(SDKContext.getDebugLogDirectory(context) 
                    + File.separator + FILE_HASH_LOG));
            
            for(File file : fileList) {
                // Empty files are skipped because they have no line to read.
                if(file.length() == 0) {
                    continue;
                }
                
                br = new BufferedReader(new FileReader(file));
                // Only the first line is used. It is taken as a file path, and that file, not the
                // log itself, is hashed.
                String line = br.readLine();
                
                final String FORMAT  = "[tid:%s][path:%s][SHA256:%s]";
                final String MSG = String.format(Locale.US, FORMAT, 
                        file.getName(), line, DigestUtils.getFileSHA256(line));
                bw.write(MSG);
                bw.newLine();
                bw.flush();
                // Each reader is closed after its file. The finally block closes the last reader
                // again, which also covers a loop that stopped early.
                br.close();
            }
        } catch(Throwable t) {
            t.printStackTrace();
            ret = -1;
        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch (Throwable ignore) {
                }
            }
            
            if(bw != null) {
                try {
                    bw.close();
                } catch (Throwable ignore) {
                }
            }
        }
        
        return ret;
    }
    
    @Override
    protected String getModuleName() {
        return TAG;
    }
    
    /**
     * Carries one scan request to the background thread. execute runs the engine scan and fills
     * malwareInfo; done then writes the result log and calls the callback.
     */
    private static class SingleScanRunnable implements PendingTaskThread.TaskRunnable { 
        SingleScanElement element;
        SingleScanCallback callback;
        MalwareInfo malwareInfo;
        SDKCommandManager.CommandInfo commandInfo;
        
        SingleScanRunnable(SingleScanElement element, SingleScanCallback callback,
                SDKCommandManager.CommandInfo commandInfo) {
            this.element = element;
            this.callback = callback;
            this.commandInfo = commandInfo;
            // A new MalwareInfo for each request, which scanFile fills in.
            this.malwareInfo = new MalwareInfo();
        }
        
        @Override
        public int execute() {
            int result;
            
            SDKLogger.normalLog(TAG, "SingleScanRunnable start. ");
            
            // Checked again on the worker thread, because the instance may have been destroyed or
            // unloaded after scan() returned.
            if (ANTIVIRUS_CONTEXT == null) {
                result = -1;
                Log.w(TAG, "AntiVirus cannot be referenced.");
                SDKLogger.normalLog(TAG, "SingleScanRunnable error, AntiVirus cannot be referenced.");
                return result;
            } else if (callback == null) {
                result = -1;
                Log.w(TAG, "SingleScanCallback cannot be referenced.");
                SDKLogger.normalLog(TAG, "SingleScanRunnable error, SingleScanCallback cannot be referenced.");
                return result;
            }
            
            SDKLogger.normalLog(TAG, "SingleScanRunnable element information: \n" 
                    + element.toString());
            // Uses the current static manager, the one the latest constructor created.
            result = ENGINE_MANAGER.scanFile(element, malwareInfo);
            return result;
        }

        @Override
        public void done(int result) {
            SDKCommandLog internalLog = new SDKCommandLog(1, true, 8);
            internalLog.printStart();
            
            SDKLogger.normalLog(TAG, "SingleScanRunnable done, result : " + result);
            // Releases the command record that scan() handed over when the thread started.
            SDKCommandManager.destroyStaticCommand(commandInfo);
            
            // A negative result is an error: it is logged with no malware info, reported, and
            // passed to onScanError.
            if (result < 0) {
                ScanResultLogger.getInstance().writeSingleScanResult(result, element, null);
                AHLOHAClient.sendError(1, 8, result);
                callback.onScanError(result, element);
            } else {
                
                // An info object with an empty signature name is replaced by null, so both the log
                // and onComplete receive null in that case.
                if (SDKUtils.isEmptyString(malwareInfo.getSignatureName())) {
                    malwareInfo = null;
                }
                
                ScanResultLogger.getInstance().writeSingleScanResult(result, element, malwareInfo);
                callback.onComplete(result, element, malwareInfo);
            }
            
            internalLog.printDone(result);
        }
        
    }
    
    public static class FILE_UPLOAD_FILE_TYPE {
        public static final int TYPE_APK = 0x0;
        public static final int TYPE_AAPK = 0x1;
    }
    
    public static class SCAN_RESULT_TYPE { 
        public static final int NOT_AVAILABLE = -1;
        public static final int UNKNOWN = 0x0; 
        public static final int BLACK = 0x1;
        public static final int WHITE = 0x2;
    }

    public static class NETWORK_TYPE {
        public static final int TYPE_OTHERS = -1;
        public static final int TYPE_MOBILE = 0x0;
        public static final int TYPE_WIFI = 0x1;
    }
    
    public static class SCANNER_TYPE { 
        public static final int SIGNATURE_SCANNER = 0x0;
        public static final int IRIS_SCANNER = 0x1;
        public static final int CLOUD_SCANNER = 0x2;
    }
    
    public static class MALWARE_TYPE { 
        public static final int NONE = 0x0;
        public static final int VIRUS = 0x1;
        public static final int SPYWARE = 0x2;
        public static final int ADWARE = 0x3;
        public static final int PUP = 0x4;
        public static final int TROJAN = 0x5;
        public static final int WORM = 0x6;
        public static final int APPCARE = 0x7; 
        public static final int UNKNOWN_HARMFUL = 0x8;
    }
    
    /**
     * NONE is 0. Any other value needs operation 8 in both scan methods.
     */
    public static class CLOUD_SCAN_TYPE {
        public static final int NONE = 0x0;
        public static final int WIFI_ONLY = 0x1;
        public static final int WIFI_OR_CELLULAR_NETWORK = 0x2;
    } 

    public static class DETECTED_SCOPE { 
        public static final int NONE = 0x0;
        public static final int MALWARE = 0x1;
        public static final int PUA = 0x2;
    }
    
    public static class TARGET_APPLICATION_SCOPE { 
        public static final int NONE = 0x0;
        public static final int THIRD_PARTY_ONLY = 0x1;
        public static final int ALL = 0x2;
    }

    public static class FILE_TYPE { 
        public static final int FILE_TYPE_ERROR = 0x0;
        public static final int FILE_TYPE_APK = 0x1;
        public static final int FILE_TYPE_DEX = 0x2;
        public static final int GENERAL = 0x3;
    }
    
    /**
     * PUA and ALL share the value 3, so code that compares against these constants cannot tell
     * them apart. Only values up to MALWARE_ONLY pass the scan checks without operation 1.
     */
    public static class SCAN_SCOPE { 
        public static final int MALWARE_ONLY = 0x1;
        public static final int PUA = 0x3;
        public static final int ALL = 0x3;
    }
}

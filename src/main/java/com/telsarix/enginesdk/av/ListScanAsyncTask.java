/*
 * Runs one list scan on a background thread as a single shared task. initialize replaces the
 * shared task only when no earlier task's latch is still closed. doInBackground first builds the
 * whole list of target paths and then scans them one by one, logging and publishing each result.
 * The main thread forwards each result to the callback, and at the end calls the callback and then
 * the observer. cancelScan sets a flag that the loop checks before each file, and the latch opens
 * in a finally block however the background work ends.
 */
package com.telsarix.enginesdk.av;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.telsarix.enginesdk.PrePendingTask;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.TaskObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A list scan: scans each file of the folder (and its sub-folders when recursive), or each installed
 * application when there is no folder, reports each file and the end to the callback, then the
 * result to the observer. Its lock opens when the scanning has ended.
 */
public class ListScanAsyncTask extends AsyncTask<Void, Object, Integer> implements PrePendingTask {

    /**
     * Written under the class lock in initialize but read without it in getInstance, so it is
     * volatile.
     */
    private static volatile ListScanAsyncTask INSTANCE = null;

    private final ListScanElement element;
    private final ListScanCallback callback;
    private final TaskObserver observer;
    /**
     * Has a count of one and is counted down only in doInBackground's finally block. A count of 0
     * therefore means the background work has returned, broken off on cancel, or thrown.
     */
    private final CountDownLatch lock = new CountDownLatch(1);
    /**
     * Filled only on the background thread and handed to the callback in onPostExecute, which runs
     * after doInBackground has returned.
     */
    private final List<MalwareInfo> detected = new ArrayList<MalwareInfo>();
    /**
     * Set from the caller's thread and read by the background loop before each file, so it is
     * volatile.
     */
    private volatile boolean cancelled = false;
    /**
     * Counts every file the engine was called on, including files whose result is negative.
     */
    private int scannedCount = 0;

    private ListScanAsyncTask(ListScanElement element, ListScanCallback callback, TaskObserver observer) {
        this.element = element;
        this.callback = callback;
        this.observer = observer;
    }

    /** @return false while another list scan has not ended */
    public static synchronized boolean initialize(ListScanElement element, ListScanCallback callback,
            TaskObserver observer) {
        // A second call while the first task's latch is still closed returns false and leaves
        // INSTANCE as it was.
        if (INSTANCE != null && INSTANCE.lock.getCount() > 0) {
            return false;
        }
        INSTANCE = new ListScanAsyncTask(element, callback, observer);
        return true;
    }

    public static ListScanAsyncTask getInstance() {
        return INSTANCE;
    }

    @Override
    public CountDownLatch getLock() {
        return lock;
    }

    /** @return false when the scanning has already ended */
    boolean cancelScan() {
        if (lock.getCount() == 0) {
            return false;
        }
        // Only the flag changes here: the file being scanned is finished, and the loop stops
        // before the next one.
        cancelled = true;
        return true;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            final EngineManagerWrapper ENGINE = EngineManagerWrapper.instance;
            // With no engine the task returns -1 without scanning, and onPostExecute then reports
            // onComplete with a count of 0 and an empty list.
            if (ENGINE == null) {
                return -1;
            }
            // An empty target directory selects the installed applications. The same flag marks
            // each SingleScanElement as installed.
            final boolean INSTALLED = SDKUtils.isEmptyString(element.getTargetDirectory());
            List<String> targets = new ArrayList<String>();
            if (INSTALLED) {
                for (ApplicationInfo app : ENGINE.context.getPackageManager().getInstalledApplications(0)) {
                    targets.add(app.sourceDir);
                }
            } else {
                // The whole list is built before any file is scanned, so cancelling during the
                // folder walk does not shorten the walk.
                listFiles(new File(element.getTargetDirectory()), targets);
            }
            for (String path : targets) {
                if (cancelled) {
                    break;
                }
                // The false turns off scanning inside archives for every file. The list's own
                // recursive flag only steers the folder walk.
                SingleScanElement file = new SingleScanElement(path, element.getScanScope(), INSTALLED, false,
                        element.getCloudScanType());
                MalwareInfo malwareInfo = new MalwareInfo();
                int result = ENGINE.scanFile(file, malwareInfo);
                scannedCount++;
                // Either a negative result or an empty signature name means nothing was found. For
                // example, result 0 with an empty name gives null to the log and callback, and
                // detected is unchanged.
                if (result < 0 || SDKUtils.isEmptyString(malwareInfo.getSignatureName())) {
                    malwareInfo = null;
                } else {
                    detected.add(malwareInfo);
                }
                ScanResultLogger.getInstance().writeSingleScanResult(result, file, malwareInfo);
                // The values are sent in the order result, path, malwareInfo, and onProgressUpdate
                // casts them back by that position.
                publishProgress(result, path, malwareInfo);
            }
            return 0;
        } finally {
            lock.countDown();
        }
    }

    private void listFiles(File dir, List<String> targets) {
        // A target that is a plain file becomes a one-element list of itself.
        File[] files = dir.isDirectory() ? dir.listFiles() : new File[] {dir};
        // A null from listFiles, which File returns when a folder cannot be read, is treated as an
        // empty folder.
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile()) {
                targets.add(file.getPath());
            } else if (element.isRecursiveScanOn() && file.isDirectory()) {
                listFiles(file, targets);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        callback.onScanned((Integer) values[0], (String) values[1], (MalwareInfo) values[2]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A cancel that arrives after the last file but before the latch opens still leads to
        // onCancel, with the full count.
        if (cancelled) {
            callback.onCancel(scannedCount, detected);
        } else {
            callback.onComplete(scannedCount, detected);
        }
        // The observer gets 0 or -1 only after the callback has been called.
        observer.done(result);
    }
}

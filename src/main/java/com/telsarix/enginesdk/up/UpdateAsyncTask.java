package com.telsarix.enginesdk.up;

import android.os.AsyncTask;

import com.telsarix.enginesdk.PrePendingTask;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.Updater;

import java.util.concurrent.CountDownLatch;

/**
 * An update: the updater authenticates the licence, downloads and changes the engine files; the
 * result is applied through the observer, then given to the callback and the observer. Its lock
 * opens when the updater has ended.
 */
public class UpdateAsyncTask extends AsyncTask<String, Integer, Integer> implements PrePendingTask {

    /** The updater's result for a cancelled update. */
    public static final int CANCELLED = -1031;

    private static volatile UpdateAsyncTask INSTANCE = null;

    private final UpdateCallback callback;
    private final UpdateTaskObserver observer;
    private final CountDownLatch lock = new CountDownLatch(1);
    private final UpdateResult result = new UpdateResult();

    private UpdateAsyncTask(UpdateCallback callback, UpdateTaskObserver observer) {
        this.callback = callback;
        this.observer = observer;
    }

    public static synchronized void initialize(UpdateElement element, UpdateCallback callback,
            UpdateTaskObserver observer) {
        INSTANCE = new UpdateAsyncTask(callback, observer);
    }

    public static UpdateAsyncTask getInstance() {
        return INSTANCE;
    }

    /** Cancels a running update, from which the updater restores the files it has changed. */
    public static void unlockIfNeedRestoreAll(int tid) {
        final UpdateAsyncTask TASK = INSTANCE;
        final EngineManagerWrapper UPDATER = EngineManagerWrapper.instance;
        if (TASK != null && TASK.lock.getCount() > 0 && UPDATER != null) {
            SDKLogger.normalLog("UP", "update interrupted by tid " + tid + ", cancel: " + UPDATER.cancelSuarez());
        }
    }

    @Override
    public CountDownLatch getLock() {
        return lock;
    }

    @Override
    protected Integer doInBackground(String... license) {
        try {
            final EngineManagerWrapper UPDATER = EngineManagerWrapper.instance;
            publishProgress(Updater.UPDATE_STEP.AUTHENTICATION);
            final int RESULT = UPDATER == null ? -1 : UPDATER.update(license[0]);
            final int APPLIED = observer.apply(RESULT);
            return RESULT != 0 ? RESULT : APPLIED;
        } finally {
            lock.countDown();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... step) {
        result.setLastStep(step[0]);
        callback.onProgress(step[0]);
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code == CANCELLED) {
            callback.onCancel(code, result);
        } else {
            callback.onComplete(code, result);
        }
        observer.done(code);
    }
}

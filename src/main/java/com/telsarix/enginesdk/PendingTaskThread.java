package com.telsarix.enginesdk;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/** Runs each task on a thread of its own. */
class PendingTaskThread {

    interface TaskRunnable {
        int execute();

        void done(int result);
    }

    /**
     * Runs task.execute() on a new thread, waits there until the pending task (one that must end
     * first, or null) has released its lock, then hands the result to task.done(), on the handler's
     * thread when a handler is given. A throwable from execute() gives the result -1.
     * @return 1 when the thread has started, -1 otherwise
     */
    int execute(final Handler handler, final TaskRunnable task, final PrePendingTask pending) {
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int result;
                    try {
                        result = task.execute();
                    } catch (Throwable t) {
                        SDKLogger.normalLog("TASK", "execute error. " + t);
                        result = -1;
                    }
                    CountDownLatch lock = pending == null ? null : pending.getLock();
                    try {
                        if (lock != null) {
                            lock.await();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    final int RESULT = result;
                    if (handler == null) {
                        task.done(RESULT);
                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                task.done(RESULT);
                            }
                        });
                    }
                }
            }).start();
            return 1;
        } catch (Throwable t) {
            SDKLogger.normalLog("TASK", "cannot start a thread. " + t);
            return -1;
        }
    }
}

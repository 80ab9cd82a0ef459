package com.telsarix.enginesdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one work at a time on its own thread. A work that is unregistered, times out or is
 * cancelled on destroy gets cancel() and then done() with -102.
 */
final class WorkManager {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private WorkObject current;

    /** @return 0 when registered, -2 while another work runs or after destroy */
    synchronized int register(final WorkObject work) {
        if (current != null || executor.isShutdown()) {
            return -2;
        }
        current = work;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                WorkObject.Result result;
                try {
                    result = work.start();
                } catch (Throwable t) {
                    result = new WorkObject.Result(-1);
                }
                finish(work, result);
            }
        });
        if (work.cancelOnTimeout && work.timeout > 0) {
            executor.schedule(new Runnable() {

                @Override
                public void run() {
                    unregister(work);
                }
            }, work.timeout, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    /** @return the work's cancel() result, or -1 when the work is not running */
    int unregister(WorkObject work) {
        synchronized (this) {
            if (current != work) {
                return -1;
            }
        }
        int result = work.cancel();
        finish(work, new WorkObject.Result(-102));
        return result;
    }

    void destroy() {
        WorkObject work;
        synchronized (this) {
            work = current;
        }
        if (work != null && work.cancelOnDestroy) {
            unregister(work);
        }
        executor.shutdownNow();
    }

    private void finish(WorkObject work, WorkObject.Result result) {
        synchronized (this) {
            if (current != work) {
                return;
            }
            current = null;
        }
        work.done(result);
    }
}

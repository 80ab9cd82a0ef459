package com.telsarix.enginesdk;

/** A work that WorkManager runs: start() on its thread, then done() with the result. */
abstract class WorkObject {

    /** Cancelled by the work manager when its timeout (milliseconds, 0 for none) passes. */
    final boolean cancelOnTimeout;
    /** Cancelled when the work manager is destroyed; otherwise it is left to end. */
    final boolean cancelOnDestroy;
    final int timeout;
    final String license;
    final String profileDir;

    WorkObject(boolean cancelOnTimeout, boolean cancelOnDestroy, int timeout) {
        this(cancelOnTimeout, cancelOnDestroy, timeout, null, null);
    }

    WorkObject(boolean cancelOnTimeout, boolean cancelOnDestroy, int timeout, String license, String profileDir) {
        this.cancelOnTimeout = cancelOnTimeout;
        this.cancelOnDestroy = cancelOnDestroy;
        this.timeout = timeout;
        this.license = license;
        this.profileDir = profileDir;
    }

    protected abstract Result start();

    protected abstract int cancel();

    protected abstract void done(Result result);

    static class Result {
        final int retValue;
        final Object resultObject;

        Result(int retValue) {
            this(retValue, null);
        }

        Result(int retValue, Object resultObject) {
            this.retValue = retValue;
            this.resultObject = resultObject;
        }
    }
}

package com.telsarix.enginesdk.up;

/** Called on the main thread as an update goes on and when it ends. */
public interface UpdateCallback {

    /** @param step Updater.UPDATE_STEP */
    void onProgress(int step);

    void onComplete(int result, UpdateResult updateResult);

    void onCancel(int result, UpdateResult updateResult);
}

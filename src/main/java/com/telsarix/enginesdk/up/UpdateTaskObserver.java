package com.telsarix.enginesdk.up;

public interface UpdateTaskObserver {

    /** Applies the update's result to the SDK. @return the result of applying it */
    int apply(int result);

    void done(int result);
}

package com.telsarix.enginesdk;

/** Told the result when an asynchronous task of the SDK ends. */
public interface TaskObserver {
    void done(int result);
}

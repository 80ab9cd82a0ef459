package com.telsarix.enginesdk.exception;

/** The engine files need a newer SDK: the app has to be updated before the engine loads. */
public class PatchRequiredException extends Exception {

    public PatchRequiredException(String message) {
        super(message);
    }
}

/*
 * The result of a licence authentication: a result code, the days left and a message. All three
 * are set once in the constructor and only read after that.
 */
package com.telsarix.enginesdk.up;

public class AuthResult {

    private final int result;
    private final int remainingDays;
    private final String message;

    /** @param result Updater.AUTHENTICATION_RESULT */
    public AuthResult(int result, int remainingDays, String message) {
        this.result = result;
        this.remainingDays = remainingDays;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public String getMessage() {
        return message;
    }
}

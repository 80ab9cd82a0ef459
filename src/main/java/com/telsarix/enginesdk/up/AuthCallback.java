/*
 * Receives an authentication's result code, its element and the AuthResult.
 */
package com.telsarix.enginesdk.up;

public interface AuthCallback {
    void done(int result, AuthElement element, AuthResult authResult);
}

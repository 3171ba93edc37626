// Stand-in for com.talnoro.identity.PasswordException of the desktop tester's API (a host program, not
// served): a key store could not be opened with its password. Written from its callers (016_k8s).
package com.talnoro.identity;

public class PasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}

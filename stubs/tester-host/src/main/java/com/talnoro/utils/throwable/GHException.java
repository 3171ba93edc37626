// Stand-in for com.talnoro.utils.throwable.GHException of the desktop tester's API (a host program,
// not served). Written from its callers (014_camel).
package com.talnoro.utils.throwable;

public class GHException extends Exception {

    private static final long serialVersionUID = 1L;

    public GHException(String message) {
        super(message);
    }

    public GHException(String message, Throwable cause) {
        super(message, cause);
    }
}

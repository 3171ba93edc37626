// Stand-in for AdapterException of the test-management adapter library (not served): a task that
// can't be processed or a call the server refused.
package com.ibm.rqm.adapter.library.data;

public class AdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException of the
// desktop tester's API (a host program, not served). Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

public class OperationMonitorProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationMonitorProviderException(String message) {
        super(message);
    }
}

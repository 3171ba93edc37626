// Stand-in for com.talnoro.ghTester.recordingstudio.model.UnboundTransportException of the desktop
// tester's API (a host program, not served): a logical transport with no physical transport in the
// environment. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

public class UnboundTransportException extends OperationMonitorProviderException {

    private static final long serialVersionUID = 1L;

    /** @param applicationModel the project's application model the transport is in */
    public UnboundTransportException(Object applicationModel, String transportId) {
        super("The transport " + transportId + " is not bound in the environment");
    }
}

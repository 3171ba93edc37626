// Stand-in for com.talnoro.eventmonitor.EventMonitorException of the desktop tester's API (a host
// program, not served). Written from its callers (014_camel).
package com.talnoro.eventmonitor;

public class EventMonitorException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventMonitorException(String message) {
        this(null, message, null);
    }

    public EventMonitorException(String monitorId, String message, Exception cause) {
        super(message, cause);
    }
}

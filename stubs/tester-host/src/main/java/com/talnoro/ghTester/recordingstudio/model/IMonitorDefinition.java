// Stand-in for com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition of the desktop tester's
// API (a host program, not served): what the recording studio monitors for a resource: event
// sources, each with its settings. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;

public interface IMonitorDefinition {

    /** Starts a monitor of that id on every source, in the publish direction. */
    void start(String monitorId, MonitorEventListener listener, SecurityContext securityContext) throws EventMonitorException;

    void stop(String monitorId) throws EventMonitorException;
}

// Stand-in for com.talnoro.eventmonitor.MonitorableEventSource of the desktop tester's API (a host
// program, not served): a transport whose traffic the host can monitor. Written from its callers
// (014_camel).
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

public interface MonitorableEventSource {

    void addMonitor(String id, Config settings, MonitorEventListener listener, DirectionType direction,
            SecurityContext securityContext) throws EventMonitorException;

    boolean removeMonitor(String id) throws EventMonitorException;

    String getMonitorSourceType();
}

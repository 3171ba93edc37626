// Stand-in for com.talnoro.eventmonitor.MonitorEventListener of the desktop tester's API (a host
// program, not served): receives monitored events. Written from its callers (014_camel).
package com.talnoro.eventmonitor;

public interface MonitorEventListener {

    void eventReceived(EventControllers controller, String monitorId, UnmaskedMonitorEvent event);
}

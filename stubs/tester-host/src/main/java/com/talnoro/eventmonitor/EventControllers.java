// Stand-in for com.talnoro.eventmonitor.EventControllers of the desktop tester's API (a host program,
// not served): what controls a monitored event's delivery. Written from its callers (017_kafka).
package com.talnoro.eventmonitor;

public enum EventControllers {
    NONE
}

// Stand-in for com.talnoro.eventmonitor.UnmaskedMonitorEvent of the desktop tester's API (a host
// program, not served): a monitored (recorded) message, shown as it was. Written from its callers
// (017_kafka).
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent {

    A3Message getMessage();

    String getDescription();
}

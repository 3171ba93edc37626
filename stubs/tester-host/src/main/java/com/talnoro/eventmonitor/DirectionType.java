// Stand-in for com.talnoro.eventmonitor.DirectionType of the desktop tester's API (a host program,
// not served): which way monitored messages go. Written from its callers (014_camel).
package com.talnoro.eventmonitor;

public enum DirectionType {
    PUBLISH;

    /** The action a monitored event in that direction shows. */
    public static String getActionForDirection(DirectionType direction) {
        return direction.name().toLowerCase();
    }
}

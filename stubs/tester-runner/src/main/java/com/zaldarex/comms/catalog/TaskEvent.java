// Stand-in for the desktop tester's task events: only the end states of a run.
package com.zaldarex.comms.catalog;

public class TaskEvent {
    public enum State {
        PASS, FAIL
    }
}

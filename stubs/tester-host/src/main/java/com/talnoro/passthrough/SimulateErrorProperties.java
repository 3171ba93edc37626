// Stand-in for com.talnoro.passthrough.SimulateErrorProperties of the desktop tester's API (a host
// program, not served): the settings of a simulated error (no caller here sets any). Written from
// its callers (017_kafka).
package com.talnoro.passthrough;

public class SimulateErrorProperties {
}

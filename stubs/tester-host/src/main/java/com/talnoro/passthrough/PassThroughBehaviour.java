// Stand-in for com.talnoro.passthrough.PassThroughBehaviour of the desktop tester's API (a host
// program, not served): what a stub does with a message it passes through. Written from its callers
// (017_kafka).
package com.talnoro.passthrough;

public enum PassThroughBehaviour {
    DELAY, DISCARD
}

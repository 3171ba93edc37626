// Stand-in for com.talnoro.passthrough.PassThroughProperties of the desktop tester's API (a host
// program, not served): how a stub passes a message through. Written from its callers (014_camel).
package com.talnoro.passthrough;

public class PassThroughProperties {
}

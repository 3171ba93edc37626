// Stand-in for com.talnoro.a3.a3core.CallingContext of the desktop tester's API (a host program, not
// served): the context of the test step calling a transport. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public interface CallingContext {
}

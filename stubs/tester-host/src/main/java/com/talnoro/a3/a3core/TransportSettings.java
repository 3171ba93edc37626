// Stand-in for com.talnoro.a3.a3core.TransportSettings of the desktop tester's API (a host program, not
// served): settings a template describes for a feature. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public interface TransportSettings {
}

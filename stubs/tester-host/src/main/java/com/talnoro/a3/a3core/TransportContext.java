// Stand-in for com.talnoro.a3.a3core.TransportContext of the desktop tester's API (a host program, not
// served): a transport's per-use context. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public interface TransportContext {

    /** What the context is for. */
    enum Mode {
        MESSAGING
    }
}

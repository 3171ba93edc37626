// Stand-in for com.talnoro.ghTester.recordingstudio.model.TransportResolver of the desktop tester's
// API (a host program, not served): the physical transport bound to a logical one in the current
// environment. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.Transport;

public interface TransportResolver {

    /** The bound transport, or null. */
    Transport resolve(String logicalTransportId);
}

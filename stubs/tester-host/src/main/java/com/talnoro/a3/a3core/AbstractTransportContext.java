// Stand-in for com.talnoro.a3.a3core.AbstractTransportContext of the desktop tester's API (a host
// program, not served): the base of a transport's per-use context. Written from its callers
// (017_kafka).
package com.talnoro.a3.a3core;

public abstract class AbstractTransportContext implements TransportContext {

    /** Whether the host must open the context before use. */
    public abstract boolean canOpen();

    /** The context a message spawned from this one (a reply, a forked step) runs in. */
    public abstract TransportContext createSpawnedContextFor(A3Message message);
}

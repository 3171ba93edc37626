// Stand-in for com.talnoro.a3.a3core.Transport of the desktop tester's API (a host program, not
// served): what the host calls on a transport. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public interface Transport {

    String getID();

    String getDescription();

    boolean isAvailable();

    boolean testTransport(StringBuilder buffer);

    boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message resultReference)
            throws GHException;

    /** The next message, or null when none came within the wait. */
    A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait)
            throws GHException;

    boolean hasQueueSemantics(TransportContext context, Config subscribeConfig);

    void restoreState(Config config);

    void delete();
}

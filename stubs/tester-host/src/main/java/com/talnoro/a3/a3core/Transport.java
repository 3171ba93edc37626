// Stand-in for com.talnoro.a3.a3core.Transport of the desktop tester's API (a host program, not
// served): what the host calls on a transport. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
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

    void restoreState(Config config) throws ConfigException;

    void delete();

    /** Whether a stub on this transport can pass messages through to the real endpoint. */
    enum PassThroughConfiguration {
        PASS_THROUGH_ENABLED, PASS_THROUGH_DISABLED
    }

    /** The transport's settings, in a new node made from the given one. */
    Config saveState(Config factory);

    TransportContext createTransportContext(TransportContext.Mode mode) throws GHException;

    /** What passes messages through for a stub, or null. */
    Supervisor getSupervisor();

    PassThroughConfiguration supportsPassThrough() throws GHException;

    /** Has the listener told of each request (a message for a stub) the subscription receives. */
    void addRequestMessageListener(CallingContext context, TransportListener listener, Config subscription,
            MessageFormatter formatter) throws GHException;

    void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException;
}

// Stand-in for com.talnoro.a3.a3core.DefaultTransport of the desktop tester's API (a host program,
// not served): the transport base, holding the transport's id and its availability error.
// Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.talnoro.config.Config;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public abstract class DefaultTransport implements Transport {

    private final String m_id = UUID.randomUUID().toString();

    private String m_availabilityError;

    /** Each request listener with the thread that receives for it. */
    private final Map<TransportListener, Thread> m_requestListeners = new ConcurrentHashMap<>();

    @Override
    public String getID() {
        return m_id;
    }

    /** Why the transport is not available, as last set; null when never set. */
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    /** Stops the receiving threads of the request listeners. */
    @Override
    public void delete() {
        m_requestListeners.keySet().forEach(listener -> removeMessageListener(null, listener));
    }

    @Override
    public Config saveState(Config factory) {
        return factory.createNew("transport");
    }

    /** A context that needs no opening, shared by the messages spawned from it. */
    @Override
    public TransportContext createTransportContext(TransportContext.Mode mode) throws GHException {
        return new AbstractTransportContext() {
            @Override
            public boolean canOpen() {
                return false;
            }

            @Override
            public TransportContext createSpawnedContextFor(A3Message message) {
                return this;
            }
        };
    }

    @Override
    public Supervisor getSupervisor() {
        return null;
    }

    @Override
    public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
        return Transport.PassThroughConfiguration.PASS_THROUGH_DISABLED;
    }

    /**
     * Receives on the subscription in a thread of its own (each receive waits up to a second) and
     * tells the listener of each message, until the listener is removed or a receive fails.
     */
    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config subscription,
            MessageFormatter formatter) throws GHException {
        Thread receiver = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    A3Message message = receive(context, subscription, formatter, new Wait(1000));
                    if (message != null && m_requestListeners.containsKey(listener)) {
                        listener.onMessage(new TransportEvent(this, message, getID()));
                    }
                } catch (GHException e) {
                    if (m_requestListeners.containsKey(listener)) {
                        Logger.getLogger(DefaultTransport.class.getName()).log(Level.WARNING, "Receiving for a listener failed", e);
                    }
                    return;
                }
            }
        }, "request-listener-" + getID());
        receiver.setDaemon(true);
        m_requestListeners.put(listener, receiver);
        receiver.start();
    }

    @Override
    public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
        removeMessageListener(context, listener);
    }

    /** Stops the listener's receiving thread. */
    public void removeMessageListener(CallingContext context, TransportListener listener) {
        Thread receiver = m_requestListeners.remove(listener);
        if (receiver != null) {
            receiver.interrupt();
        }
    }

    /** The port to listen on for a configured one; the host's overrides (set for containers) aren't modelled. */
    protected int getTransportPortOverride(int configuredPort) {
        return configuredPort;
    }
}

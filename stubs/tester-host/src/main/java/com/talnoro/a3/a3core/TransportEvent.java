// Stand-in for com.talnoro.a3.a3core.TransportEvent of the desktop tester's API (a host program, not
// served): a message a transport received. Written from its callers (017_kafka).
package com.talnoro.a3.a3core;

import java.util.EventObject;

public class TransportEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient A3Message m_message;

    public TransportEvent(Object source, A3Message message, String transportId) {
        super(source);
        m_message = message;
    }

    public A3Message getMessage() {
        return m_message;
    }
}

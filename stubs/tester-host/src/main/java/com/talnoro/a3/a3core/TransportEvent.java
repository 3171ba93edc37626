// Stand-in for com.talnoro.a3.a3core.TransportEvent of the desktop tester's API (a host program, not
// served): a message a transport received, with the id of that transport. Written from its callers
// (017_kafka).
package com.talnoro.a3.a3core;

import java.util.EventObject;

public class TransportEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient A3Message m_message;
    private final String m_transportId;

    public TransportEvent(Object source, A3Message message, String transportId) {
        super(source);
        m_message = message;
        m_transportId = transportId;
    }

    public A3Message getMessage() {
        return m_message;
    }

    public String getTransportID() {
        return m_transportId;
    }
}

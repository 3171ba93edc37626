// Stand-in for com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent of the desktop tester's API (a
// host program, not served): a monitored message with its description. Written from its callers
// (017_kafka).
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

    private final A3Message m_message;
    private final String m_description;

    public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timeStamp, String correlationId,
            Object action) {
        m_message = message;
        m_description = description;
    }

    @Override
    public A3Message getMessage() {
        return m_message;
    }

    @Override
    public String getDescription() {
        return m_description;
    }
}

// Stand-in for com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent of the desktop tester's API (a
// host program, not served): a monitored message with its description, time, correlation id and
// action. Written from its callers (017_kafka).
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

    private final A3Message m_message;
    private final String m_description;
    private final long m_timeStamp;
    private final String m_correlationId;
    private final Object m_action;

    public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timeStamp, String correlationId,
            Object action) {
        m_message = message;
        m_description = description;
        m_timeStamp = timeStamp;
        m_correlationId = correlationId;
        m_action = action;
    }

    @Override
    public A3Message getMessage() {
        return m_message;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    public long getTimeStamp() {
        return m_timeStamp;
    }

    public String getCorrelationId() {
        return m_correlationId;
    }

    public Object getAction() {
        return m_action;
    }
}

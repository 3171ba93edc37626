// Stand-in for com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource of the desktop
// tester's API (a host program, not served): an event source fed by the virtualisation server's
// proxy, which records the traffic the condition matches. The server is a host program: here what
// it recorded is handed to recorded(), which turns it into events through the event support.
// Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.providers;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.zaldarex.vie.comms.proxy.Proxy;

public class VIEMonitorEventSource implements MonitorableEventSource {

    /** What the events are for. */
    public enum Mode {
        RECORDING
    }

    private final Proxy.Condition m_condition;
    private final VIEEventSupport m_support;
    private final Map<String, MonitorEventListener> m_monitors = new ConcurrentHashMap<>();

    /** @throws MalformedURLException when the project names no valid server URL */
    public VIEMonitorEventSource(ProjectExternalProxySource source, Proxy.Condition condition, VIEEventSupport support,
            Mode mode, Object securityToken) throws MalformedURLException {
        source.getServerURL();
        m_condition = condition;
        m_support = support;
    }

    /** The traffic the server's proxy records for this source. */
    public Proxy.Condition getCondition() {
        return m_condition;
    }

    @Override
    public void addMonitor(String id, Config settings, MonitorEventListener listener, DirectionType direction,
            SecurityContext securityContext) throws EventMonitorException {
        m_monitors.put(id, listener);
    }

    @Override
    public boolean removeMonitor(String id) {
        return m_monitors.remove(id) != null;
    }

    @Override
    public String getMonitorSourceType() {
        return "vie_" + m_support.getProxyType();
    }

    /** Hands the events the recorded traffic makes to every monitor. */
    public void recorded(Proxy.RecordedEvent event) throws Exception {
        String eventId = UUID.randomUUID().toString();
        for (Map.Entry<String, MonitorEventListener> monitor : m_monitors.entrySet()) {
            for (UnmaskedMonitorEvent monitorEvent : m_support.createEvent(monitor.getKey(), eventId, Collections.emptyList(), event)) {
                monitor.getValue().eventReceived(EventControllers.NONE, monitor.getKey(), monitorEvent);
            }
        }
    }
}

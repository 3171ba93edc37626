// Stand-in for com.talnoro.ghTester.recordingstudio.model.MonitorDefinition of the desktop tester's
// API (a host program, not served): the monitor definition of a recordable resource of a project.
// Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;

public class MonitorDefinition implements IMonitorDefinition {

    private final List<PairValue<MonitorableEventSource, Config>> m_sources = new ArrayList<>();

    public MonitorDefinition(Project project, Recordable resource) {
    }

    /** Adds the source (a null one is kept out) with the settings its monitors get. */
    public IMonitorDefinition addSource(MonitorableEventSource source, Config settings) {
        if (source != null) {
            m_sources.add(PairValue.of(source, settings));
        }
        return this;
    }

    public List<PairValue<MonitorableEventSource, Config>> getSources() {
        return m_sources;
    }

    @Override
    public void start(String monitorId, MonitorEventListener listener, SecurityContext securityContext) throws EventMonitorException {
        for (PairValue<MonitorableEventSource, Config> source : m_sources) {
            source.getFirst().addMonitor(monitorId, source.getSecond(), listener, DirectionType.PUBLISH, securityContext);
        }
    }

    @Override
    public void stop(String monitorId) throws EventMonitorException {
        for (PairValue<MonitorableEventSource, Config> source : m_sources) {
            source.getFirst().removeMonitor(monitorId);
        }
    }
}

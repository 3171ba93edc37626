// Stand-in for com.talnoro.ghTester.recordingstudio.providers.VIEEventSupport of the desktop tester's
// API (a host program, not served): turns what the virtualisation server's proxy recorded into
// monitor events. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.providers;

import java.util.List;

import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

public interface VIEEventSupport {

    List<UnmaskedMonitorEvent> createEvent(String monitorId, String eventId, List<PairValue<String, String>> metaData,
            Proxy.RecordedEvent event) throws Exception;

    /** The kind of proxy that records. */
    Proxy.ProxyType getProxyType();

    /** Whether recording may start before the monitor is asked for events. */
    boolean isEagerRecordingSupported();
}

package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.config.rest.Agent;
import com.zaldarex.jdbc.config.rest.Recorder;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCRecordedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A non-network 'agent' that registers as an agent with the DB driver. Is responsible for in-process
 * notifications from the driver.
 *
 */
public class DB2zDriverConfigurationAgent extends Agent {

    /**
     * Listener map.
     */
    private final Map<String, InMemoryListener> listenerMap = new HashMap<>();

    /**
     * A 'local' cache of JDBC recorded event builders and the targeted recorder URL. The builders are kept so that
     * the recorded event instances can be created with a target mapping, which the receiving agent can then check
     * to ensure the correct recorder is notified.
     */
    private final Map<JDBCRecordedEvent.Builder, String> eventsTargetMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * A 'local' cache of JDBC recorded event and the targeted recorder URL.
     */
    private final Map<JDBCRecordedEvent, String> eventInstsTargetMap = Collections.synchronizedMap(new HashMap<>());

    public DB2zDriverConfigurationAgent() {
        // Not a JDBC agent; rule listeners are provided by setupRuleListener() below.
        agent4JDBC = false;
    }

    /**
     * Common method for integrating with the driver at runtime
     *
     * @param name
     *            the name of the rule.
     * @return the listener to be used by the rule.
     */
    public JDBCListener setupRuleListener(String name) {
        // The map is guarded by its own lock, so registering a listener and notifying one cannot
        // overlap.
        InMemoryListener listener;
        synchronized (listenerMap) {
            listener = new InMemoryListener();
            // A second listener registered under the same name replaces the first one.
            listenerMap.put(name, listener);
        }
        return listener;
    }

    /**
     * Called by the driver when a connection executes a statement whose production URI matches that of an available recorder(s).
     *
     * @param databaseUrl
     *            the driver side URI .
     * @param builders
     *            the collection of recorded events.
     */
    public void sendNotification(String databaseUrl, List<JDBCRecordedEvent.Builder> builders) {
        // Canonicalise the URL
        databaseUrl = VendorSupport.getCanonicalConnectionURL(databaseUrl);

        List<Recorder> globalRecorders = getGlobalRecorders();
        Map<String, List<Recorder>> databaseURIRecorders = getDatabaseURIRecorders();

        // Only build events when a recorder is interested.
        if (!globalRecorders.isEmpty() || databaseURIRecorders.containsKey(databaseUrl)) {
            // Notify recorders; first the global recorders
            List<JDBCRecordedEvent> events = null;
            for (Recorder target : globalRecorders) {
                events = new ArrayList<>();
                for (JDBCRecordedEvent.Builder builder : builders) {
                    // A builder is built only for the recorder whose URL it was mapped to through
                    // addRecordEventTargetMapping; builders with no mapping produce no recorder
                    // events.
                    if (target.getRecordingURL().equals(eventsTargetMap.get(builder))) {
                        JDBCRecordedEvent event = builder.build();
                        events.add(event);
                        // The target of each built event is remembered so that the receiving side
                        // can look it up with getRecordedEventTarget; consumeRecordedEventMapping
                        // removes it again.
                        eventInstsTargetMap.put(event, target.getRecordingURL());
                    }
                }
                // A recorder is notified even when none of the builders targeted it, in which case
                // it receives an empty list.
                target.fireNotification(events);
            }

            // now recorders that are listening on the given database URL
            List<Recorder> listeners = databaseURIRecorders.get(databaseUrl);
            if (listeners != null) {
                for (Recorder target : listeners) {
                    events = new ArrayList<>();
                    for (JDBCRecordedEvent.Builder builder : builders) {
                        if (target.getRecordingURL().equals(eventsTargetMap.get(builder))) {
                            JDBCRecordedEvent event = builder.build();
                            events.add(event);
                            eventInstsTargetMap.put(event, target.getRecordingURL());
                        }
                    }
                    target.fireNotification(events);
                }
            }

            // Remove mapping for the builders that caused these recorder notifications.
            for (JDBCRecordedEvent.Builder builder : builders) {
                // The builder mappings are removed only when some recorder was interested.
                // Otherwise they stay in eventsTargetMap.
                eventsTargetMap.remove(builder);
            }
        }

        // Notify any in-memory listeners now
        synchronized (listenerMap) {
            // In-memory listeners are looked up by the canonical URL. They receive the raw
            // builders whether or not any recorder was notified.
            InMemoryListener listener = listenerMap.get(databaseUrl);
            if (listener != null) {
                listener.notify(builders);
            }
        }
    }

    /**
     * Adds a mapping between a recorded events builder and the target recorder event location.
     *
     * @param builder
     *            the builder of the event.
     * @param targetRecorderURL
     *            the target recorder event location.
     */
    public void addRecordEventTargetMapping(JDBCRecordedEvent.Builder builder, String targetRecorderURL) {
        eventsTargetMap.put(builder, targetRecorderURL);
    }

    /**
     * Gets the target destination/recorder of a given recorded event. The target recorder URL is recorded when the
     * event instance is built for a recorder notification.
     *
     * @param instance
     *            the instance of the recorded event.
     * @return the target URL.
     */
    public String getRecordedEventTarget(JDBCRecordedEvent instance) {
        return eventInstsTargetMap.get(instance);
    }

    /**
     * Removed an entry from the event to recorded target map.
     *
     * @param instance
     *            the instance whose mapping is no longer of merit.
     */
    public void consumeRecordedEventMapping(JDBCRecordedEvent instance) {
        eventInstsTargetMap.remove(instance);
    }
}

package com.talnoro.gotno.jdbc.fsm.handlers;

import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A connection's statement events, sent to the configuration agent as one notification.
 */
public class SQLNotification implements Callable<Object> {

    private final String connectionURI;
    private final List<SQLSingleEvent> events;

    public SQLNotification(String connectionURI, List<SQLSingleEvent> events) {
        this.connectionURI = connectionURI;
        this.events = events;
    }

    /** Runs each event in order, then sends them all. */
    @Override
    public Object call() throws Exception {
        List<Proxy.JDBCRecordedEvent.Builder> builders = new ArrayList<>(events.size());
        for (SQLSingleEvent event : events) {
            // Each event's learning runs here, in list order, on this thread, before the single
            // send.
            builders.add((Proxy.JDBCRecordedEvent.Builder) event.call());
        }
        // All the connection's events go to the agent in one notification.
        DriverConfigurationFactory.getAgent().sendNotification(connectionURI, builders);
        return null;
    }
}

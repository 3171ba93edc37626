package com.zaldarex.jdbc.config;

import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Where the driver gets its configuration from and sends what it records and reports.
 */
public interface DriverConfigurationAgent {

    /** Runs once, when the driver is first loaded. */
    void bootstrap() throws SQLException;

    /** URL prefixes (any case) the driver proxies; null for every URL. */
    Collection<String> getIncludes();

    /** URL prefixes (any case) the driver leaves to the real driver; null for none. */
    Collection<String> getExcludes();

    /**
     * Reports about a connection to the virtualisation server.
     *
     * @param thrown the failure, or null
     * @param sql the statement concerned, or null
     * @param report the learning report concerned, or null
     */
    void log(String url, LogEvent.Level level, String message, Throwable thrown, String sql, JDBCReport report);

    /** Starts telling the listener the configuration for the key, at once and on every change. */
    void addListener(String key, DriverConfigurationListener listener);

    /**
     * Stops the updates addListener started for this key and listener. SettingsAgent keeps no
     * listeners, so for it this does nothing.
     */
    void removeListener(String key, DriverConfigurationListener listener);

    /** Sends the statement events recorded on a connection to the URL. */
    void sendNotification(String url, List<Proxy.JDBCRecordedEvent.Builder> events);
}

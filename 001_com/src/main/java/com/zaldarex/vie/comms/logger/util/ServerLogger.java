package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;

/**
 * A logger whose events go to the virtualisation server.
 */
public interface ServerLogger {

    /**
     * INFO, so debug events are not sent by a logger at this level.
     */
    LogEvent.Level DEFAULT_LOG_LEVEL = LogEvent.Level.INFO;

    void debug(String message);

    /** Sends an event with its context (name and value pairs) when it is at or above the level. */
    void log(LogEvent.Level level, String message, java.util.Map<String, String> contextProperties);

    void setLevel(LogEvent.Level level);

    /**
     * The id the server gave at registration.
     */
    void setSourceId(String sourceId);

    void stop();
}

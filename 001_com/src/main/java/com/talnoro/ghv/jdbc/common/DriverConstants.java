package com.talnoro.ghv.jdbc.common;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;

/**
 * Notification levels and timing settings of the driver.
 */
public final class DriverConstants {

    /**
     * These are the levels ConnectionHandlerInterface.emitNotification takes.
     */
    public static final LogEvent.Level LOG_DEBUG_TYPE = LogEvent.Level.DEBUG;
    public static final LogEvent.Level LOG_INFO_TYPE = LogEvent.Level.INFO;
    public static final LogEvent.Level LOG_WARN_TYPE = LogEvent.Level.WARN;
    public static final LogEvent.Level LOG_ERROR_TYPE = LogEvent.Level.ERROR;

    /** The least time in milliseconds between two simulated executes on a restricted connection. */
    private static final long RESTRICTED_SQL_INTERVAL = 100;

    private DriverConstants() {
    }

    public static long getRestrictedSQLInterval() {
        return RESTRICTED_SQL_INTERVAL;
    }
}

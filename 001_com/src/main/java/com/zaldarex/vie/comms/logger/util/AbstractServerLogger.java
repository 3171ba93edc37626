package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;

import java.util.Map;

/**
 * A server logger that passes on the events at or above its level.
 */
public abstract class AbstractServerLogger implements ServerLogger {

    /**
     * Volatile, so a level or id set on one thread is seen by threads that log, without locking.
     */
    private volatile LogEvent.Level level;
    private volatile String sourceId;

    protected AbstractServerLogger(LogEvent.Level level) {
        this.level = level;
    }

    /** Sends one event to the server. */
    protected abstract void logImplementation(LogEvent.Level level, String message, Map<String, String> contextProperties);

    /** The id the server gave this source when it registered, or null before. */
    protected String getSourceId() {
        return sourceId;
    }

    @Override
    public void debug(String message) {
        // An event passes when the logger's level number is no greater than the event's. Debug
        // events carry no context, hence null.
        if (level.getNumber() <= LogEvent.Level.DEBUG.getNumber()) {
            logImplementation(LogEvent.Level.DEBUG, message, null);
        }
    }

    /** Sends an event with its context (name and value pairs) when it is at or above the level. */
    public void log(LogEvent.Level level, String message, Map<String, String> contextProperties) {
        // The parameter shadows the field: this.level is the logger's threshold and level is the
        // event's.
        if (this.level.getNumber() <= level.getNumber()) {
            logImplementation(level, message, contextProperties);
        }
    }

    @Override
    public void setLevel(LogEvent.Level level) {
        this.level = level;
    }

    @Override
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Override
    public void stop() {
    }
}

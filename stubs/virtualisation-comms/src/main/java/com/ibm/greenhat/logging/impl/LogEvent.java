// Stand-in for the tester's logging library (com.ibm.greenhat.logging.impl.LogEvent): one logged event.
package com.ibm.greenhat.logging.impl;

import com.ibm.greenhat.logging.Level;

public class LogEvent {

    private final long timestamp;
    private final Level level;
    private final String loggerName;
    private final String message;
    private final Throwable thrown;

    public LogEvent(long timestamp, Level level, String loggerName, String message, Throwable thrown) {
        this.timestamp = timestamp;
        this.level = level;
        this.loggerName = loggerName;
        this.message = message;
        this.thrown = thrown;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Level getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrown() {
        return thrown;
    }
}

/*
 * Builds one protobuf LogEventSet from a list of logged events, one message per non-null event in
 * list order. Timestamp and level name are always set; logger, message and thrown only when
 * present, since generated protobuf setters reject null.
 */
package com.ibm.greenhat.logging.net.protobuf;

import com.ibm.greenhat.logging.impl.LogEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Turns logged events into the message set the remote logging client posts.
 */
public final class LogEventMessageFactory {

    private LogEventMessageFactory() {
    }

    /** One message per event, in order; null events are left out. */
    public static LogEventMessages.LogEventSet createMessageSet(List<LogEvent> events) {
        LogEventMessages.LogEventSet.Builder set = LogEventMessages.LogEventSet.newBuilder();
        for (LogEvent event : events) {
            if (event == null) {
                continue;
            }
            // addEventsBuilder appends a nested builder owned by the set, so the fields set on it
            // reach set.build without a separate add.
            LogEventMessages.LogEventMessage.Builder message = set.addEventsBuilder().setTimestamp(event.getTimestamp())
                    .setLevel(event.getLevel().name());
            if (event.getLoggerName() != null) {
                message.setLogger(event.getLoggerName());
            }
            if (event.getMessage() != null) {
                message.setMessage(event.getMessage());
            }
            if (event.getThrown() != null) {
                // The stack trace, causes included, is rendered into one string.
                StringWriter trace = new StringWriter();
                event.getThrown().printStackTrace(new PrintWriter(trace));
                message.setThrown(trace.toString());
            }
        }
        return set.build();
    }
}

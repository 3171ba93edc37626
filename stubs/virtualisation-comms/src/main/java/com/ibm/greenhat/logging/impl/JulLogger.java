// Stand-in for the tester's logging library (com.ibm.greenhat.logging.impl): a Logger written to java.util.logging.
package com.ibm.greenhat.logging.impl;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;

import java.util.IllegalFormatException;

public class JulLogger implements Logger {

    private final java.util.logging.Logger delegate;

    public JulLogger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void log(Level level, String message, Object... args) {
        log(level, null, message, args);
    }

    @Override
    public void log(Level level, Throwable thrown, String message, Object... args) {
        java.util.logging.Level jul = level.toJulLevel();
        if (delegate.isLoggable(jul)) {
            delegate.logp(jul, delegate.getName(), null, format(message, args), thrown);
        }
    }

    @Override
    public boolean isTraceEnabled() {
        return delegate.isLoggable(Level.TRACE.toJulLevel());
    }

    @Override
    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.DEBUG.toJulLevel());
    }

    /** Formats only when there are arguments; a message that is no valid pattern is kept with its arguments appended. */
    static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message + " " + java.util.Arrays.toString(args);
        }
    }
}

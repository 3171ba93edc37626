package com.hcl.products.test.it.maven.plugin;

import com.hcl.products.test.it.DebugLogger;

import org.apache.maven.plugin.logging.Log;

/**
 * Debug logger implementation that sends output to a Maven Log.
 */
class LogDebugLogger implements DebugLogger {
    private final Log log;

    LogDebugLogger(Log log) {
        this.log = log;
    }

    @Override
    public void log(final Class theClass, final String message) {
        // Only the class's simple name prefixes the message, so classes with the same simple name
        // in different packages log alike.
        log.debug(theClass.getSimpleName() + " " + message);
    }
}

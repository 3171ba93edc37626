/*
 * Adapts debug logging onto a Surefire console stream, turning each log call into one printed
 * line.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import com.hcl.products.test.it.DebugLogger;

import org.apache.maven.surefire.report.ConsoleStream;

/**
 * Implements a {@link DebugLogger} by printing to a {@link ConsoleStream}.
 */
class ConsoleStreamDebugLogger implements DebugLogger {

    private final ConsoleStream consoleStream;

    ConsoleStreamDebugLogger(ConsoleStream consoleStream) {
        this.consoleStream = consoleStream;
    }

    @Override
    public void log(Class clazz, String line) {
        // The line carries a "[DEBUG]" prefix and the class's simple name, so classes sharing a
        // simple name in different packages log identically.
        consoleStream.println("[DEBUG] " + clazz.getSimpleName() + " " + line);
    }
}

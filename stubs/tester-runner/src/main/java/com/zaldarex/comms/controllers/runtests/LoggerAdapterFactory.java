// Stand-in for the desktop tester's holder of the LoggerAdapter that gets the runner's output (none: dropped).
package com.zaldarex.comms.controllers.runtests;

public final class LoggerAdapterFactory {
    private static final LoggerAdapterFactory INSTANCE = new LoggerAdapterFactory();
    private volatile LoggerAdapter loggerAdapter = (loggerClass, line) -> { };

    public static LoggerAdapterFactory getInstance() {
        return INSTANCE;
    }

    public LoggerAdapter getLoggerAdapter() {
        return loggerAdapter;
    }

    public void setLoggerAdapter(LoggerAdapter loggerAdapter) {
        this.loggerAdapter = loggerAdapter;
    }
}

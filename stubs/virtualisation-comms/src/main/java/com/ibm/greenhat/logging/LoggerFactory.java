// Stand-in for the tester's logging library (com.ibm.greenhat.logging.LoggerFactory): loggers over java.util.logging.
package com.ibm.greenhat.logging;

import com.ibm.greenhat.logging.impl.JulLogger;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new JulLogger(java.util.logging.Logger.getLogger(name));
    }

    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }
}

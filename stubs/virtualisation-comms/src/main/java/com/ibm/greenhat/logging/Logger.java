// Stand-in for the tester's logging library (com.ibm.greenhat.logging.Logger): the calls its callers make.
package com.ibm.greenhat.logging;

public interface Logger {

    /** Logs a message; with arguments the message is a String.format pattern ("%s"). */
    void log(Level level, String message, Object... args);

    void log(Level level, Throwable thrown, String message, Object... args);

    boolean isTraceEnabled();

    boolean isDebugEnabled();
}

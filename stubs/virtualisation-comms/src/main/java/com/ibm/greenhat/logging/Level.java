// Stand-in for the tester's logging library (com.ibm.greenhat.logging.Level): the levels its callers use.
package com.ibm.greenhat.logging;

public enum Level {
    TRACE(java.util.logging.Level.FINEST),
    DEBUG(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    WARNING(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE);

    private final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    /** The java.util.logging level this level is written at. */
    public java.util.logging.Level toJulLevel() {
        return julLevel;
    }
}

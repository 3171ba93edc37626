package com.hcl.products.test.it;

/**
 * Interface for logging the debugging information on the runTests command execution.
 */
public interface DebugLogger {
    /**
     * No-op logger, used by the registry as its default and in place of a null logger so callers
     * never need a null check.
     */
    DebugLogger NONE = new DebugLogger() {

        @Override
        public void log(Class callerClass, String message) {
        }
    };

    /**
     * Logs input debugging string message.
     *
     * @param callerClass class that has called the logger.
     * @param message     string message that needs to be logged.
     */
    void log(Class callerClass, String message);
}

/*
 * Cache entry that pairs a controller with an optional output buffer. loggingOn starts a new
 * buffer, onLine appends each output line while a buffer exists, and loggingOff hands the
 * collected text to the registry's debug logger and drops the buffer.
 */
package com.hcl.products.test.it.internals;

import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.hcl.products.test.it.SingletonRegistry;

class ValueImpl extends RunTestsControllerCache.Value {

    private volatile StringBuilder stringBuilder = null;
    private final RunTestsController controller;

    ValueImpl(RunTestsController controller) {
        this.controller = controller;
    }

    @Override
    public void onLine(String line, boolean discardedEOL) {
        // Reading the volatile field once into a local means a concurrent loggingOff cannot null
        // it between the check and the append.
        StringBuilder capture = stringBuilder;
        if (capture != null) {
            capture.append(line).append("\n");
        }
    }

    @Override
    public void loggingOff(Class callerClass) {
        StringBuilder capture = stringBuilder;
        // Clearing the field before logging stops new lines from entering a buffer that has
        // already been handed off. A loggingOff with no matching loggingOn logs nothing.
        stringBuilder = null;
        if (capture != null) {
            SingletonRegistry.getInstance().getDebugLogger().log(callerClass, capture.toString());
        }
    }

    @Override
    public void loggingOn() {
        stringBuilder = new StringBuilder();
    }

    @Override
    public RunTestsController getRunTestsController() {
        return controller;
    }
}

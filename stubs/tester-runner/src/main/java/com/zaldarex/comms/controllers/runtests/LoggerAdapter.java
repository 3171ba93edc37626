// Stand-in for the desktop tester's sink for the runner's output lines.
package com.zaldarex.comms.controllers.runtests;

public interface LoggerAdapter {
    void log(Class loggerClass, String line);
}

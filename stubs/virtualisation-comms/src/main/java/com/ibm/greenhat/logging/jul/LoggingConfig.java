// Stand-in for the tester's logging library (com.ibm.greenhat.logging.jul.LoggingConfig): the
// java.util.logging configuration class a program names in "java.util.logging.config.class"; it writes
// INFO and above to the console.
package com.ibm.greenhat.logging.jul;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingConfig {

    public LoggingConfig() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.setLevel(Level.INFO);
        root.addHandler(new ConsoleHandler());
    }
}

// Stand-in for the tester's logging library (com.ibm.greenhat.logging.impl.LogManager): the logging library's own
// logger and the server (RTCP) URL that remote logging posts to, taken from the system property below.
package com.ibm.greenhat.logging.impl;

import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

public final class LogManager {

    /** System property naming the server URL; unset means not yet known (""). */
    public static final String RTCP_URL_PROPERTY = "com.ibm.greenhat.logging.rtcpUrl";

    private static final LogManager INSTANCE = new LogManager();

    private LogManager() {
    }

    public static Logger getInternalLogger() {
        return LoggerFactory.getLogger("com.ibm.greenhat.logging");
    }

    public static LogManager getLogManager() {
        return INSTANCE;
    }

    public String getRTCPUrl() {
        return System.getProperty(RTCP_URL_PROPERTY, "");
    }
}

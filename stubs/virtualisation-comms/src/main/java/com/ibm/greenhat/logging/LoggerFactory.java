// Stand-in for the tester's logging library (com.ibm.greenhat.logging.LoggerFactory): loggers over java.util.logging.
package com.ibm.greenhat.logging;

import com.ibm.greenhat.logging.impl.JulLogger;
import com.ibm.greenhat.logging.impl.LogManager;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new JulLogger(java.util.logging.Logger.getLogger(name));
    }

    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }

    /** Takes the id the virtualisation server gave this program, and logs it. */
    public static void setUUID(String uuid) {
        getLogger(LoggerFactory.class).log(Level.INFO, "Registered with the virtualisation server as %s", uuid);
    }

    /** Takes the server URL that remote logging posts to (see LogManager.getRTCPUrl()). */
    public static void setRTCPUrl(String url) {
        System.setProperty(LogManager.RTCP_URL_PROPERTY, url);
    }
}

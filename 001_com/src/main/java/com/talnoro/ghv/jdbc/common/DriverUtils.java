package com.talnoro.ghv.jdbc.common;

import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;

/**
 * Decides whether the driver proxies connections in this JVM.
 */
public final class DriverUtils {

    /** System property that turns the proxy off for the whole JVM when it is "false". */
    public static final String PROXY_PROPERTY = "com.zaldarex.jdbc.proxy";

    private DriverUtils() {
    }

    /**
     * False when the proxy is turned off for this JVM, on a thread that is learning a statement, and
     * while a connection handler opens its own real or simulation connection: those must reach the
     * databases directly.
     */
    public static boolean shouldIProxy() {
        // A missing property, or any value but "false" in any case, leaves the proxy on. The two
        // thread checks stop the driver's own learning and connection-opening work from being
        // proxied a second time.
        return !"false".equalsIgnoreCase(System.getProperty(PROXY_PROPERTY)) && !StatementLearnAction.isLearnActionThread()
                && !ConnectionHandler.isOpeningConnection();
    }
}

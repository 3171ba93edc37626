/*
 * Relays each configuration received from the server to the change handler after writing a debug
 * line. It keeps no state beyond those two collaborators.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectPoller;

/**
 * Passes each configuration the poller receives to the change handler.
 */
public class ProxyConfigurationChangeCallback implements ObjectPoller.Callback<Proxy.Configuration> {

    private final ProxyConfigurationChangeHandler handler;
    private final ServerLogger serverLogger;

    public ProxyConfigurationChangeCallback(ProxyConfigurationChangeHandler handler, ServerPoller poller, ServerLogger serverLogger) {
        this.handler = handler;
        this.serverLogger = serverLogger;
    }

    @Override
    public void onReceived(Proxy.Configuration configuration) {
        // Logged before the handler runs, so the line appears even if the handler throws.
        serverLogger.debug("Received configuration");
        handler.changed(configuration);
    }
}

package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * Told each configuration the virtualisation server sends.
 */
public interface ProxyConfigurationChangeHandler {

    /**
     * Called for each configuration received, whether or not it differs from the previous one.
     */
    void changed(Proxy.Configuration configuration);
}

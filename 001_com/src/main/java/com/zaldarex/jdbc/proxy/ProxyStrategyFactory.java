package com.zaldarex.jdbc.proxy;

/**
 * Gives the proxy strategy the driver uses.
 */
public final class ProxyStrategyFactory {

    /**
     * One instance serves every caller; the strategy keeps no state.
     */
    private static final ProxyStrategy STRATEGY = new FixedProxyStrategy();

    private ProxyStrategyFactory() {
    }

    public static ProxyStrategy getStrategy() {
        return STRATEGY;
    }
}

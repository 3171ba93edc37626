package com.hcl.products.onetest.datasets.service.config.security;

/**
 * Token handler implementation provides access to existing tokens from different authorized clients.
 */
public interface TokenHandler {

    /**
     * Returns the current access token, which is sent as the bearer value on client calls.
     */
    String getAccessToken();

    /**
     * Returns the offline token held for the same client.
     */
    String getOfflineToken();

    /**
     * Discards the cached access token.
     */
    void clearAccessToken();
}

/*
 * Declares a factory that builds a token handler for a given user id.
 */
package com.hcl.products.onetest.datasets.service.config.security;

public interface TokenHandlerProvider {

    TokenHandler createTokenHandler(String userId);
}

/*
 * Declares a holder for an access token kept as an untyped Object.
 */
package com.hcl.products.onetest.datasets.service.config.security;

public interface ITokenContext {
    void setAccessToken(Object token);
    Object getAccessToken();
}

package com.hcl.products.onetest.tam.model;

/**
 * Defines all the supported authentications for Import operation for a project
 *
 */
public enum AuthenticationType {

    /** Authenticates using SSH key */
    SSH,
    /** Authenticates using Https credentials */
    HTTPS,
    /** No Authentication required for the repository */
    NO_AUTH
}

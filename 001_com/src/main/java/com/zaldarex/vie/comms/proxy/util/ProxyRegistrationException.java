package com.zaldarex.vie.comms.proxy.util;

/**
 * Registering with the virtualisation server failed.
 */
public class ProxyRegistrationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause keeps the underlying failure for the caller.
     */
    public ProxyRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}

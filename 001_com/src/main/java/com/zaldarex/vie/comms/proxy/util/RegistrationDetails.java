package com.zaldarex.vie.comms.proxy.util;

/**
 * What the virtualisation server answered a registration with: the id it gave, and its address.
 */
public class RegistrationDetails {

    private final String id;
    private final String serverBaseUri;

    public RegistrationDetails(String id, String serverBaseUri) {
        this.id = id;
        this.serverBaseUri = serverBaseUri;
    }

    /** The id the server gave the registration. */
    public String getUUID() {
        // Returns the id exactly as given at construction; nothing here checks its form.
        return id;
    }

    /** The address of the virtualisation server. */
    public String getRTCPUrl() {
        // The server address exactly as given at construction.
        return serverBaseUri;
    }
}

// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.version.Version).
package com.zaldarex.vie.comms.version;

public final class Version {

    public static final String CURRENT_VERSION = "1.0.0";

    private Version() {
    }
}

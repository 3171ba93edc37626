package com.hcl.onetest.datasets.client;

/**
 * Values shared by the datasets client.
 */
public final class DatasetClientConstants {

    /** The port the datasets service listens on unless told otherwise (its server.port). */
    public static final int DEFAULT_PORT = 8080;

    /**
     * The class holds constants only and is never instantiated.
     */
    private DatasetClientConstants() {
    }
}

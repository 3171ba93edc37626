package com.hcl.products.onetest.tam.model;

/**
 * Holds constants only; the private constructor stops instances being made.
 */
public final class AssetsUpdateStreamsConstants {

    /**
     * Input channel name for model events.
     */
    public static final String UPDATE_INPUT = "assets-update-in";

    /**
     * Output channel name for model events.
     */
    public static final String UPDATE_OUTPUT = "assets-update-out";

    private AssetsUpdateStreamsConstants() {
    }
}

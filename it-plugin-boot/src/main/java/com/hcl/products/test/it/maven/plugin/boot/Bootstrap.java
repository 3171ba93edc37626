package com.hcl.products.test.it.maven.plugin.boot;

/**
 * The one test class the run-tests goal names: Failsafe finds it in this artifact and so starts its provider,
 * and the ITProvider runs the configured resources instead of it.
 */
public final class Bootstrap {

    /**
     * There are no instances. Failsafe only needs this class name in the artifact.
     */
    private Bootstrap() {
    }
}

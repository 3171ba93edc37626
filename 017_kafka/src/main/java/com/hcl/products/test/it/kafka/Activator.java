/*
 * Bundle activator that, on start, starts every installed bundle whose symbolic name begins with
 * the Camel prefix. It then publishes this instance through a static field, which getDefault
 * returns until the plugin stops.
 */
package com.hcl.products.test.it.kafka;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
    
    private static Activator plugin;
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        startOther(context, "org.apache.camel.camel");
        plugin = this;
    }

    /**
     * Matching is by prefix; a bundle that fails to start is reported on standard error and the
     * loop moves on to the next.
     */
    private void startOther(BundleContext context, String name) {
        for (Bundle bundle : context.getBundles()) {
            if ( bundle.getSymbolicName().startsWith(name)) {
                try {
                    bundle.start();
                } catch (Exception e) {
                    System.err.println("Unable start bundle " + name + ": " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}

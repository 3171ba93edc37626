package com.hcl.products.test.it.camel;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class contols the plug-in life cycle.
 */
public class Activator extends Plugin {

    static final Logger log = Logger.getLogger(Activator.class.getName());

    // The plug-in ID
    public static final String PLUGIN_ID = "com.talnoro.camel"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Start the Camel bundles before this plug-in is used
        startOther(context, "org.apache.camel.camel"); //$NON-NLS-1$

        // The shared instance is published only after the Camel bundles have been started, so
        // getDefault() stays null while startup is still running.
        plugin = this;
    }

    /**
     * Starts every installed bundle whose symbolic name begins with the given prefix. A failure is
     * logged and the loop moves on, so one bad bundle does not stop plug-in activation.
     */
    private void startOther(BundleContext context, String name) {
        Bundle[] findBundles = context.getBundles();
        for (Bundle bundle : findBundles) {
            if (bundle.getSymbolicName().startsWith(name)) {
                try {
                    // only start bundles that are not started yet
                    if (bundle.getBundleContext() == null){
                        bundle.start();
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Unable start bundle " + name + ": " + e.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop so callers stop getting an instance that is shutting down.
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}

/*
 * Plugin activator that starts every bundle whose symbolic name begins with the Camel prefix, then
 * publishes itself through getDefault until stop clears it; the Mongo connection helper reads null
 * there as running outside OSGi and builds a plain Camel context.
 */
package com.hcl.products.test.it.mongo;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String	PLUGIN_ID = "com.talnoro.a3";

	private static Activator plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);

		startOther(context, "org.apache.camel.camel");

		plugin = this;
	}

	private void startOther(final BundleContext context, final String name) {
		for (final Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().startsWith(name)) {
				try {
					bundle.start();
				} catch (final Exception e) {
					// A bundle that fails to start is only reported, and the loop goes on with the
					// rest.
					System.err.println("Unable start bundle " + name + ": " + e.getMessage());
				}
			}
		}
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}

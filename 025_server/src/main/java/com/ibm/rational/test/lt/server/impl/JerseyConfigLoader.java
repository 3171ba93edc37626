/*
 * Builds a Jersey ResourceConfig from one extension element. Each child named class or singleton
 * names a class, which is loaded through the bundle that contributed the element. It is registered
 * either as a class or, for a singleton without @Path, as an instance created by the extension
 * registry. Initializing the class on first use also sends Jersey's error logging to the plug-in's
 * Eclipse log.
 */
package com.ibm.rational.test.lt.server.impl;

import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.glassfish.jersey.server.ResourceConfig;
import org.osgi.framework.Bundle;

public class JerseyConfigLoader {

	private static final String JERSEY_ERRORS_LOGGER = "org.glassfish.jersey.internal.Errors"; //$NON-NLS-1$
	private static final String ELEM_CLASS = "class";	 //$NON-NLS-1$
	private static final String ELEM_SINGLETON = "singleton";//$NON-NLS-1$
	private static final String ATTR_CLASS = "class";//$NON-NLS-1$

	
	// Route Jersey error logging to the Eclipse log, keeping only severe messages
	static {
		// Needs the plug-in's default instance to exist already; with parent handlers off and the
		// level at SEVERE, Jersey errors reach only this handler.
		EclipseLogHandler handler = new EclipseLogHandler(RPTServerBundlePlugin.getDefault().getLog());
		Logger logger = Logger.getLogger(JERSEY_ERRORS_LOGGER);
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.SEVERE);
		logger.addHandler(handler);
	}
	
	private static Bundle getDeclaringBundle(IConfigurationElement elem) {
		IContributor contributor = elem.getContributor();
		// The contributor name is used as the bundle symbolic name, so classes resolve through the
		// declaring plug-in.
		String id = contributor.getName();
		return Platform.getBundle(id);
	}
	
	public static ResourceConfig loadResourceConfig(IConfigurationElement element) {
		Bundle bundle = getDeclaringBundle(element);
		ResourceConfig ret = new ResourceConfig();
		for (IConfigurationElement c : element.getChildren()) {
			if(ELEM_CLASS.equals(c.getName()) || ELEM_SINGLETON.equals(c.getName())) {
				try {
					Class<?> clazz = bundle.loadClass(c.getAttribute(ATTR_CLASS));
					// A singleton that carries @Path is still registered as a class, leaving its
					// creation to Jersey; children with other names are ignored.
					if(ELEM_SINGLETON.equals(c.getName()) && ! clazz.isAnnotationPresent(Path.class)) {
						// singleton from extension point
						Object singleton = c.createExecutableExtension(ATTR_CLASS);
						ret.register(singleton);
					}else {
						ret.register(clazz);
					}
				} catch (ClassNotFoundException e) {
					// A child that fails to load is printed and skipped, and the remaining
					// children are still registered.
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		// Turns off the generated WADL and all of Jersey's default providers.
		ret.property("jersey.config.server.wadl.disableWadl", true); //$NON-NLS-1$
		ret.property("jersey.config.disableDefaultProvider", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	private JerseyConfigLoader() {
	}
	
}

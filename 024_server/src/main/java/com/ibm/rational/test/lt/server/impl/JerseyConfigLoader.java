/*
 * Builds a Jersey ResourceConfig from an Eclipse extension element, and routes Jersey's error
 * logger to the Eclipse log once, when the class is first used. Classes named by the element's
 * class and singleton children are loaded through the contributing bundle and registered on the
 * config, either as classes or as created instances.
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
	
	static {
		// Jersey error messages are redirected to the Eclipse log instead of the console,
		// and all messages below the error level are ignored.
		EclipseLogHandler handler =  new EclipseLogHandler(RPTServerBundlePlugin.getDefault().getLog());
		Logger logger = Logger.getLogger("org.glassfish.jersey.internal.Errors");
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.SEVERE);
		logger.addHandler(handler);
		
	}
	
	private static final String JERSEY_ERRORS_LOGGER = "org.glassfish.jersey.internal.Errors";

	private static final String ELEM_CLASS = "class";
	private static final String ELEM_SINGLETON = "singleton";
	private static final String ATTR_CLASS = "class";
	

	private JerseyConfigLoader() {}
	
	/**
	 * Looks up the bundle by the contributor's name, so that named classes load from that bundle's
	 * class space.
	 */
	private static Bundle getDeclaringBundle(IConfigurationElement elem) {
		IContributor contributor = elem.getContributor();
		String id = contributor.getName();
		return Platform.getBundle(id);
	}
		
	public static ResourceConfig loadResourceConfig(IConfigurationElement element) {
		Bundle bundle = getDeclaringBundle(element);
		ResourceConfig ret = new ResourceConfig();
		for (IConfigurationElement c: element.getChildren()) {
			// Children with other names are ignored.
			if (ELEM_CLASS.equals(c.getName()) || ELEM_SINGLETON.equals(c.getName())) {
				try {
					Class<?> clazz = bundle.loadClass(c.getAttribute(ATTR_CLASS));
					// A singleton child is instantiated by the extension registry and registered
					// as an object, unless its class carries @Path. A @Path class, or any class
					// child, is registered as a class so Jersey creates its instances.
					if (ELEM_SINGLETON.equals(c.getName()) && ! clazz.isAnnotationPresent(Path.class)) {
						Object singleton = c.createExecutableExtension(ATTR_CLASS);
						ret.register(singleton);
					} else {
						ret.register(clazz);
					}
				} catch (ClassNotFoundException e) {
					// A child that fails to load or to instantiate is reported and skipped, and
					// the loop goes on to the remaining children.
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	

	
}

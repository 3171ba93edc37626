package com.ibm.rational.test.lt.server;

import java.nio.file.Files;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.equinox.internal.security.auth.AuthPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The workbench's part in the tests: an OSGi framework in which the secure storage plug-in is
 * started (RPTServerBundlePlugin opens the default secure storage when it loads), and the server
 * plug-in with an in-memory preference store holding the plug-in's defaults.
 */
public class TestHost {

	public static PreferenceStore start() throws Exception {
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
		framework.start();
		new AuthPlugin().start(framework.getBundleContext());
		PreferenceStore store = new PreferenceStore();
		new RPTServerBundlePlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		new ServerPreferenceInitializer().initializeDefaultPreferences();
		return store;
	}
}

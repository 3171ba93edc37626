package com.ibm.rational.test.lt.server;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.internal.jobs.JobActivator;
import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.internal.security.auth.AuthPlugin;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The workbench's part in the tests: an OSGi framework in which the secure storage plug-in is
 * started (RPTServerBundlePlugin opens the default secure storage when it loads), and the server
 * plug-in with an in-memory preference store holding the plug-in's defaults. {@link #startPlatform}
 * adds what starting the plug-in itself needs, as the examples' ServerExample does.
 */
public class TestHost {

	/**
	 * Shared by all tests in the JVM. Each call to start() replaces all three fields; server is
	 * set only by startPlatform().
	 */
	public static RPTServerBundlePlugin plugin;
	public static PreferenceStore store;
	public static Bundle server;

	/**
	 * Each call uses a fresh temporary storage folder, so no framework state is carried over
	 * between calls. Returns store already filled with the plug-in's defaults.
	 */
	public static PreferenceStore start() throws Exception {
		start(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
		return store;
	}

	private static BundleContext start(Map<String, String> config) throws Exception {
		// Takes the first OSGi framework found on the class path. It fails with
		// NoSuchElementException if there is none.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		// Started before the plug-in object below is created, because the plug-in opens the
		// default secure storage when it loads.
		new AuthPlugin().start(framework.getBundleContext());
		store = new PreferenceStore();
		// Every preference read or written through the plug-in lands in the in-memory store, not
		// in an instance scope.
		plugin = new RPTServerBundlePlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// Runs after plugin is set, so the defaults it writes end up in store.
		new ServerPreferenceInitializer().initializeDefaultPreferences();
		return framework.getBundleContext();
	}

	/**
	 * Also: the platform's plug-ins and the workspace, an extension registry with their plugin.xml and the plug-in's
	 * (bundle/plugin.xml), the plug-in's bundle (bundle/) with its ssl/ files, alice/secret in secure storage, free
	 * ports and remote access with form login in the preferences. The test starts the plug-in.
	 */
	public static void startPlatform() throws Exception {
		Path work = Files.createTempDirectory("rpt-server");
		System.setProperty("java.io.tmpdir", work.toString()); // temp files under the test's folder (the plug-in copies its ssl/ files to its state location)
		System.setProperty("rpt.junit", "true"); // the code's switch not to wait for the dataset service
		// Boot delegation "*" with the framework loader as parent lets the installed bundle load
		// the platform's classes from the test class path. The instance area places the workspace
		// under the work folder.
		BundleContext system = start(Map.of(Constants.FRAMEWORK_STORAGE, work.resolve("osgi").toString(),
				"osgi.instance.area", work.resolve("workspace").toUri().toString(),
				Constants.FRAMEWORK_BOOTDELEGATION, "*",
				Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK));
		// Must be set before the activators below start, since they look up their bundle through
		// SystemBundle.
		SystemBundle.system = system.getBundle();

		// The registry's master token. Every addContribution call must pass this same object.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		// Registry lookups made by the platform plug-ins resolve to this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		system.registerService(IExtensionRegistry.class, registry, null);
		// Each class must come from a plug-in jar, not a folder, because the jar's manifest and
		// plugin.xml are read directly.
		for (Class<?> inJar : new Class<?>[] { Platform.class, IPreferencesService.class, IContentTypeManager.class, EFS.class, ResourcesPlugin.class }) {
			try (JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
				// Drops the directives, e.g. "org.eclipse.core.runtime;singleton:=true" becomes
				// "org.eclipse.core.runtime".
				contribute(registry, token, jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0],
						jar.getInputStream(jar.getEntry("plugin.xml")));
			}
		}
		Path bundle = Paths.get(TestHost.class.getResource("/bundle").toURI());
		contribute(registry, token, RPTServerBundlePlugin.ID, RPTServerBundlePlugin.class.getResourceAsStream("/plugin.xml"));
		contribute(registry, token, RPTServerBundlePlugin.ID, Files.newInputStream(bundle.resolve("plugin.xml")));

		// The runtime, preferences, jobs and platform activators start in this order.
		// ResourcesPlugin starts last, once the content-type manager is registered.
		new org.eclipse.core.internal.runtime.Activator().start(system);
		new org.eclipse.core.internal.preferences.Activator().start(system);
		new JobActivator().start(system);
		new PlatformActivator().start(system);
		ContentTypeManager contentTypes = new ContentTypeManager();
		// Content types contributed to the registry are picked up by the manager.
		contentTypes.addRegistryChangeListener(registry);
		system.registerService(IContentTypeManager.class, contentTypes, null);
		new ResourcesPlugin().start(system);

		// A fresh password on every run, written only to the files below.
		String password = "store-" + System.nanoTime();
		Path keyStore = Files.createDirectories(bundle.resolve("ssl")).resolve("rpt_keystore_v3.jks");
		// keytool refuses to generate a key pair under an alias that already exists, so any key
		// store left from an earlier run is removed.
		Files.deleteIfExists(keyStore);
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "rpt", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storetype", "JKS", "-keystore", keyStore.toString(),
				"-storepass", password, "-keypass", password).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		// The key store must exist before the properties file refers to it and before the bundle
		// starts.
		keytool.waitFor();
		// Uses the same alias and password that keytool was given.
		Files.writeString(bundle.resolve("ssl/keystore_v3.properties"), "server.ssl.keyStoreType=JKS\nserver.ssl.key-store-password=" + password
				+ "\nserver.ssl.keyAlias=rpt\nserver.ssl.trust-store-type=JKS\nserver.ssl.trust-store-password=" + password + "\n");
		// "reference:" installs the folder in place, so the bundle sees the ssl/ files written
		// above.
		server = system.installBundle("reference:" + bundle.toUri());
		server.start();

		System.setProperty("javax.net.ssl.trustStore", keyStore.toString()); // the clients trust the server's certificate
		System.setProperty("javax.net.ssl.trustStorePassword", password);
		// A file-backed storage under the work folder, opened with no options.
		RPTServerBundlePlugin.serverSecurePreference = SecurePreferencesFactory.open(work.resolve("secure_storage").toUri().toURL(), null);
		RPTServerBundlePlugin.getSecurePreference().put(RPTServerBundlePlugin.RPT_SERVER_USERID, "alice", false);
		RPTServerBundlePlugin.getSecurePreference().put(RPTServerBundlePlugin.RPT_SERVER_PASSWORD, "secret", false);
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY, false);
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_USERAUTH, true);
		for (String key : new String[] { RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT, RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT,
				RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_UNSECURE_PORT, RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_SECURE_PORT }) {
			// Port 0 makes the OS pick a free port. The socket is closed right away so the server
			// can bind that port later.
			try (ServerSocket free = new ServerSocket(0)) {
				store.setValue(key, free.getLocalPort());
			}
		}
	}

	/**
	 * The contribution is not persisted. The bundle name serves as both contributor and
	 * contribution name, with no translation bundle.
	 */
	static void contribute(IExtensionRegistry registry, Object token, String bundle, InputStream pluginXml) {
		registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(bundle), false, bundle, null, token);
	}

	/** FrameworkUtil.getBundle for classes on the class path (the platform's plug-ins look up services through it). */
	public static class SystemBundle implements FrameworkUtilHelper {
		/**
		 * Written by the test thread and read by the framework's threads.
		 */
		static volatile Bundle system;

		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			// Maps every class to the system bundle. Returns empty until startPlatform() has run.
			return Optional.ofNullable(system);
		}
	}
}

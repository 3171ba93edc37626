/*
 * Runs the server plug-in in one process without the workbench. main builds the host in a fixed
 * sequence: it starts an Equinox framework under a new temporary folder, fills an extension
 * registry from plugin.xml files, and starts the platform activators and workspace by hand. It
 * then installs two bundles, one for the plug-in and one for the example, and starts the plug-in
 * with an in-memory preference store and secure storage. Lines from standard input then restart
 * the server until stop or end of input. Teardown stops the parts in reverse order and deletes the
 * folder.
 */
package com.hcl.products.suite.examples.server;

import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.ServerPreferenceInitializer;
import com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.internal.jobs.JobActivator;
import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.internal.security.auth.AuthPlugin;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The embedded web server bundle (024/025) without the workbench. This class does the host's part and
 * no more: an Equinox framework with the platform and the workspace started, an extension registry
 * holding the server's own plugin.xml (extension point and file refresh service, from its jar) and the
 * example bundle's contributions (bundle/plugin.xml), the plug-in's preference store and secure
 * storage, and the plug-in's bundle (its jar's manifest) with the files it copies (ssl/, key store made
 * with keytool). Then it starts the plug-in from its activator. Arguments and
 * standard input: {@code KEY=VALUE} preference values; {@code restart KEY=VALUE ...} changes them and
 * restarts the server; {@code stop} (or the end of input) stops the plug-in.
 */
public class ServerExample {

	/**
	 * The plug-in's ID doubles as the name of its bundle folder under the temporary folder.
	 */
	static final String SERVER = RPTServerBundlePlugin.ID;
	/**
	 * Written into secure storage before the plug-in starts, and printed so a client can log in.
	 */
	static final String USER = "alice", PASSWORD = "secret";

	public static void main(String[] args) throws Exception {
		// Everything the run creates lives under this folder, and the folder is deleted at the end
		// of main.
		Path work = Files.createTempDirectory("rpt-server");
		System.setProperty("java.io.tmpdir", work.toString()); // where the plug-in writes its temporary files
		System.getProperties().putIfAbsent("rpt.junit", "true"); // the code's switch not to wait for the dataset service
		// putIfAbsent lets a -D option on the command line win over each of these values.
		System.getProperties().putIfAbsent("SecurityAuditRequestLogger", "true");
		System.getProperties().putIfAbsent("SecurityAuditRequestLogger.debug", "true");
		// Log lines come out as level, a colon, the message, then any throwable and a newline.
		System.getProperties().putIfAbsent("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");

		// the framework as the workbench's launcher starts it; bundles load classes from this class path
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, work.resolve("osgi").toString(),
				"osgi.instance.area", work.resolve("workspace").toUri().toString(),
				Constants.FRAMEWORK_BOOTDELEGATION, "*",
				Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK));
		framework.start();
		BundleContext system = framework.getBundleContext();
		// The system bundle is handed to ClassPathBundle through its static field.
		ClassPathBundle.system = system.getBundle();

		// the extension registry, without OSGi: the plugin.xml of the platform's jars, the server's (024's jar) and the example bundle's
		Object token = new Object();
		// The token given here as master token must be passed again to every addContribution call.
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		// Makes this registry the one that RegistryFactory.getRegistry returns.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		system.registerService(IExtensionRegistry.class, registry, null);
		for (Class<?> inJar : new Class<?>[] { Platform.class, IPreferencesService.class, IContentTypeManager.class, EFS.class, ResourcesPlugin.class,
				RPTServerBundlePlugin.class }) {
			// Each jar is found from the code source of a class it holds.
			try (JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
				// The Bundle-SymbolicName header can carry attributes, so only the part before the
				// first semicolon is used; for example, "a.b;singleton:=true" gives "a.b".
				contribute(registry, token, jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0],
						jar.getInputStream(jar.getEntry("plugin.xml")));
			}
		}
		Path exampleBundle = Paths.get(ServerExample.class.getResource("bundle").toURI());
		contribute(registry, token, "com.hcl.products.suite.examples.server", Files.newInputStream(exampleBundle.resolve("plugin.xml")));

		// the platform's plug-ins the server uses: runtime, jobs, preferences, secure storage, workspace
		new org.eclipse.core.internal.runtime.Activator().start(system);
		// These activators are started against the system bundle's context, because their classes
		// come from the class path and not from installed bundles.
		new org.eclipse.core.internal.preferences.Activator().start(system);
		JobActivator jobs = new JobActivator();
		jobs.start(system);
		new PlatformActivator().start(system);
		new AuthPlugin().start(system);
		ContentTypeManager contentTypes = new ContentTypeManager(); // a declarative service of the platform
		// The content type manager listens to the registry, so it follows contributions added to
		// it.
		contentTypes.addRegistryChangeListener(registry);
		system.registerService(IContentTypeManager.class, contentTypes, null);
		// Every status logged through the platform is printed to standard error.
		Platform.addLogListener((status, plugin) -> System.err.println("log: " + status));
		ResourcesPlugin resources = new ResourcesPlugin();
		resources.start(system);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		// The project and notes.txt are created before the change listener is added, so their
		// creation is not printed.
		project.create(null);
		project.open(null);
		project.getFile("notes.txt").create(new ByteArrayInputStream("first".getBytes()), true, null);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> printChanges(event.getDelta()), IResourceChangeEvent.POST_CHANGE);

		// the two bundles: the server's (the manifest of 024's jar, ssl/) and the example's
		Path serverBundle = Files.createDirectories(work.resolve(SERVER).resolve("ssl"));
		keyStore(serverBundle);
		Files.createDirectories(work.resolve(SERVER).resolve("META-INF"));
		try (JarFile jar = new JarFile(new File(RPTServerBundlePlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
			Files.copy(jar.getInputStream(jar.getEntry(JarFile.MANIFEST_NAME)), work.resolve(SERVER).resolve(JarFile.MANIFEST_NAME));
		}
		// A "reference:" location installs the folder in place, so the framework does not copy it
		// into its storage.
		Bundle server = system.installBundle("reference:" + work.resolve(SERVER).toUri());
		server.start();
		system.installBundle("reference:" + exampleBundle.toUri()).start();

		// the plug-in, handed its preference store (defaults, then free ports and the arguments) and secure storage
		PreferenceStore store = new PreferenceStore();
		// This override makes the plug-in read and write the local store, which is kept in memory
		// and not backed by a file.
		RPTServerBundlePlugin plugin = new RPTServerBundlePlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// Defaults come first, then the fixed values, the free ports and the arguments; for a
		// repeated key, the last setValue wins.
		new ServerPreferenceInitializer().initializeDefaultPreferences();
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY, false);
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_USERAUTH, true);
		store.setValue(RPTServerBundlePlugin.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION, true);
		for (String key : new String[] { RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT, RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT,
				RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_UNSECURE_PORT, RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_SECURE_PORT }) {
			// Port 0 asks the system for a free port, and the socket is closed at the end of the
			// block so the server can bind that port itself.
			try (ServerSocket free = new ServerSocket(0)) {
				store.setValue(key, free.getLocalPort());
			}
		}
		set(store, args);
		// Secure storage is opened inside the temporary folder and put into the plug-in's static
		// field; the getter below reads it back.
		RPTServerBundlePlugin.serverSecurePreference = SecurePreferencesFactory.open(work.resolve("secure_storage").toUri().toURL(), null);
		ISecurePreferences secure = RPTServerBundlePlugin.getSecurePreference();
		secure.put(RPTServerBundlePlugin.RPT_SERVER_USERID, USER, false);
		// The false argument stores both values without encryption.
		secure.put(RPTServerBundlePlugin.RPT_SERVER_PASSWORD, PASSWORD, false);

		plugin.start(server.getBundleContext());
		System.out.println("user " + USER + "/" + PASSWORD + " in secure storage, state location " + plugin.getStateLocation());
		report(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// The loop ends on a line reading stop or at end of input.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			// An empty line splits to a single empty word, which is not "restart", so it is
			// ignored like any other command.
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("restart")) {
				set(store, Arrays.copyOfRange(words, 1, words.length));
				// Restarts with the preferences as they stand after the new values are set.
				plugin.getRptServerService1().restartService(plugin.getPreferences());
				report(plugin);
			}
		}
		// Shutdown runs in reverse of startup: plug-in, workspace, jobs, framework, with up to 10
		// seconds to wait for the framework.
		plugin.stop(server.getBundleContext());
		resources.stop(system);
		jobs.stop(system);
		framework.stop();
		framework.waitForStop(10000);
		try (Stream<Path> files = Files.walk(work)) {
			// Reverse order puts each path before its parent, so a folder is already empty when
			// its delete comes.
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
		System.out.println("stopped");
	}

	static void contribute(IExtensionRegistry registry, Object token, String bundle, InputStream pluginXml) {
		registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(bundle), false, bundle, null, token);
	}

	/** The key store and its properties, as the plug-in's ssl/ folder holds them. */
	static void keyStore(Path ssl) throws IOException, InterruptedException {
		// One random password protects both the key store and the key, and the same password goes
		// into the properties file.
		String password = UUID.randomUUID().toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "rpt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
				"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "JKS", "-keystore", ssl.resolve("rpt_keystore_v3.jks").toString(),
				"-storepass", password, "-keypass", password).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so keytool cannot block on a full pipe;
		// standard error is merged into it.
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool: " + output);
		}
		// The property names are the ones the plug-in's ssl/ folder is expected to hold.
		Files.writeString(ssl.resolve("keystore_v3.properties"), "server.ssl.keyStoreType=JKS\nserver.ssl.key-store-password=" + password
				+ "\nserver.ssl.keyAlias=rpt\nserver.ssl.trust-store-type=JKS\nserver.ssl.trust-store-password=" + password + "\n");
	}

	static void set(IPreferenceStore store, String[] values) {
		for (String value : values) {
			// Splitting with a limit of 2 keeps later equal signs in the value, so "a=b=c" sets a
			// to "b=c". Each value must contain an equal sign.
			String[] pair = value.split("=", 2);
			store.setValue(pair[0], pair[1]);
		}
	}

	static void report(RPTServerBundlePlugin plugin) {
		// The cast gives access to the implementation's port and error getters.
		RptServerStartupServiceImpl service = (RptServerStartupServiceImpl) plugin.waitForServerService();
		ServerPreferences prefs = plugin.getPreferences();
		StringBuilder ports = new StringBuilder("loopback http://127.0.0.1:" + service.getLocalWebReportServerPort());
		// Report ports are shown only when remote access is allowed, and the plain HTTP port only
		// when no security is required.
		if (prefs.isAllowRemoteAccess()) {
			RemoteAccessPreferences remote = prefs.getRemoteAccess();
			ports.append(", report https://127.0.0.1:" + remote.getSecurePort());
			if (remote.isNoSecurityRequired()) {
				ports.append(" and http://127.0.0.1:" + remote.getNonSecurePort());
			}
			ports.append(" (" + remote.getUserAuthenticationType() + ")");
		}
		LoadGenerationCommunicationPreferences agent = prefs.getLoadGeneration();
		ports.append(", agent http://127.0.0.1:" + agent.getNonSecurePort());
		if (agent.isSecure()) {
			ports.append(" and https://127.0.0.1:" + agent.getSecurePort());
		}
		System.out.println(ports);
		// A failed start is still reported, with the nature of the failure.
		if (service.getStartupError() != null) {
			System.out.println("startup error (" + service.getServiceFailureNature() + "): " + service.getStartupError());
		}
		System.out.println("type: restart KEY=VALUE ... | stop");
	}

	/**
	 * Recursion prints only leaf deltas. Editing /demo/notes.txt prints that path once, not the
	 * workspace root or /demo.
	 */
	static void printChanges(IResourceDelta delta) {
		if (delta.getAffectedChildren().length == 0) {
			System.out.println("workspace: " + delta.getFullPath() + " changed");
		}
		for (IResourceDelta child : delta.getAffectedChildren()) {
			printChanges(child);
		}
	}
}

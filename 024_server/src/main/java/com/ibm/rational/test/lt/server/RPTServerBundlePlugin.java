/*
 * Acts as the OSGi activator for the server plug-in. On start it redirects model debug output,
 * triggers the XULRunner path setup, builds a server startup service from the merged plain and
 * secure preferences, and loads that service on a background thread; stop unregisters it. Port
 * defaults are computed when the class loads, shifted by an optional base-port system property.
 * The first call to each preference accessor applies the cloud command-line overrides, so user
 * authentication is forced on and report credentials are stored before start reads the
 * preferences. Static helpers snapshot, restore and compare preference values as strings, and
 * errors are logged under the plug-in ID.
 */
package com.ibm.rational.test.lt.server;

import com.ibm.rational.test.lt.core.execution.NextgenLiaison;
import com.ibm.rational.test.lt.core.json.CommandLineWorkspaceCxt;
import com.ibm.rational.test.lt.core.logging.ILTPlugin;
import com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.utilities.RPTServerPrefsLoader;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.hyades.models.util.ModelDebugger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class RPTServerBundlePlugin extends AbstractUIPlugin implements BundleActivator, ILTPlugin {

	// The plug-in ID
	public static final String ID = "com.ibm.rational.test.lt.server"; //$NON-NLS-1$

	/** The default non secure port number */
	public static int RPT_SERVER_NON_SECURE_PORT_DEFAULT = findPortProperty(8080);
	/**
	 * With no base-port property this stays 8443; otherwise it is shifted like the other ports.
	 */
	public static int RPT_SERVER_SECURE_PORT_DEFAULT = findPortProperty(8443);

	/**
	 * Name of the system property read by findPortProperty; when set, its value must parse as an
	 * int.
	 */
	private static final String rptAgentServerBasePort = "rptAgentServerBasePort";

	/** local server program arguments and preference constants */
	public static String RPT_SERVER_NONSECURE_PORT = "RPTServerNonSecurePort";
	public static String RPT_SERVER_SECURE_PORT = "RPTServerSecurePort";

	public static boolean RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION_DEFAULT = false;
	/**
	 * By default, files transferred to RPT Agent are left behind after the test.
	 */
	public static boolean RPT_AGENT_DELETE_FILES_AFTER_EXEC_DEFAULT = false;

	/** By default the localserver port is set to 7878 */
	public static int RPT_LOCAL_SERVER_PORT_DEFAULT = findPortProperty(7878);

	/**
	 * 7080 is the reference port in findPortProperty, so when a base is given, this default equals
	 * the base itself.
	 */
	public static int RPT_AGENT_SERVER_NON_SECURE_PORT_DEFAULT = findPortProperty(7080);
	public static int RPT_AGENT_SERVER_SECURE_PORT_DEFAULT = findPortProperty(7443);

	/** Secure preference store is used to store password */
	public static ISecurePreferences serverSecurePreference = SecurePreferencesFactory.getDefault();

	/**
	 * Boolean preference keys in the plug-in store; ServerPreferenceInitializer registers their
	 * defaults.
	 */
	public static String RPT_SERVER_LOCALHOST_ONLY = "RPTServerLocalhostOnly";
	public static String RPT_SERVER_NOTSECURE = "RPTServerNotSecure";
	public static String RPT_SERVER_ALLOW_EXTERNAL_CONTROL = "RPTServerAllowExternalControl";
	public static String RPT_SERVER_USERAUTH = "RPTServerUserAuth";

	/** local server program arguments and preference constants */
	public static String RPT_SERVER_USERID = "RPTServerUser";
	/**
	 * getSecurePreference writes these two keys into the secure node in a cloud context.
	 */
	public static String RPT_SERVER_PASSWORD = "RPTServerPW";

	/** RTP Remote Server preference store constants */
	public static String SERVER_PREF_UNSECURE_PORT = "unsecureport";
	public static String SERVER_PREF_SECURE_PORT = "secureport";

	/**
	 * Reuses the NextgenLiaison key names, so both sides read and write the same preference
	 * entries.
	 */
	public static String RPT_AGENT_SERVER_PREF_UNSECURE_PORT = NextgenLiaison.RPT_AGENT_SERVER_PREF_UNSECURE_PORT;
	public static String RPT_AGENT_SERVER_PREF_SECURE_PORT = NextgenLiaison.RPT_AGENT_SERVER_PREF_SECURE_PORT;
	public static String RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION = NextgenLiaison.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION;
	public static String RPT_AGENT_DELETE_FILES_AFTER_EXEC = NextgenLiaison.RPT_AGENT_DELETE_FILES_AFTER_EXEC;

	/** Preference boolean default values */
	public static boolean RPT_SERVER_NOTSECURE_DEFAULT = false;
	public static boolean RPT_ALLOW_EXTERNAL_CONTROL_DEFAULT = false;
	public static boolean RPT_ENFORCE_WEB_UI_AUTHENTICATION_DEFAULT = false;
	public static boolean RPT_LOCALHOST_ONLY_DEFAULT = true;

	/** Constant used for defaulting remote server constraint */
	public static String DEFAULT_CONSTRAINT_GROUP = "public";

	ServiceRegistration serviceRegistration;
	/**
	 * Created in start; getRptServerService1 returns null until then, while stop and
	 * waitForServerService dereference it and so require start to have run.
	 */
	RptServerStartupServiceImpl serverInstance;

	// The shared instance
	private static RPTServerBundlePlugin instance = null;


	/**
	 * The constructor
	 */
	public RPTServerBundlePlugin() {
		// getDefault returns the most recently constructed activator, and returns null before any
		// activator is constructed.
		instance = this;
	}

	/**
	 * A static flag, so the cloud check runs once per JVM. It is set before the check, so a
	 * non-cloud first call or a storage failure is never retried.
	 */
	private static boolean cloudCmdLineSecureConfigured = false;

	public static ISecurePreferences getSecurePreference() {
		// Node keyed by the plug-in ID inside the default secure storage.
		ISecurePreferences prefs = serverSecurePreference.node(ID);

		// On first call in a cloud command line context, store the report
		// credentials (or random ones) in the secure preferences.
		if (!cloudCmdLineSecureConfigured) {
			cloudCmdLineSecureConfigured = true;

			CommandLineWorkspaceCxt cxt = CommandLineWorkspaceCxt.getCurrent();

			if ((cxt != null) && (cxt.getCloud() != null)) {
				CommandLineWorkspaceCxt.Cloud.Reports reportCfg =
					cxt.getCloud().getReports();
				// Random UUIDs stand in for each value the cloud report configuration leaves null,
				// so the stored credentials are never left unset in a cloud context.
				String user = UUID.randomUUID().toString();
				String passwd = UUID.randomUUID().toString();

				if (reportCfg != null) {
					if (reportCfg.getUser() != null) user = reportCfg.getUser();
					if (reportCfg.getPassword() != null) passwd = reportCfg.getPassword();
				}

				try {
					// The third argument true asks secure storage to encrypt the value.
					prefs.put(RPT_SERVER_USERID, user, true);
					prefs.put(RPT_SERVER_PASSWORD, passwd, true);
				} catch (StorageException e) {
					// we just have to bail out here
					throw new RuntimeException(e);
				}
			}
		}

		return prefs;
	}

	/**
	 * Per-instance flag, unlike the static one used for secure preferences.
	 */
	private boolean cloudCmdLineConfigured = false;

	@Override
	public IPreferenceStore getPreferenceStore() {
		IPreferenceStore prefs = super.getPreferenceStore();

		// On first call in a cloud command line context, enforce user authentication.
		if (!cloudCmdLineConfigured) {
			cloudCmdLineConfigured = true;

			CommandLineWorkspaceCxt cxt = CommandLineWorkspaceCxt.getCurrent();

			if ((cxt != null) && (cxt.getCloud() != null)) {
				// Overwrites any user choice, and does so before getPreferences reads the store.
				prefs.setValue(RPT_SERVER_USERAUTH, true);
			}
		}

		return prefs;
	}

	/**
	 * Called from static field initializers. rptAgentServerBasePort is a compile-time constant, so
	 * it is usable even though some fields declared before it call this.
	 */
	private static int findPortProperty(final int defaultValue) {
		if (System.getProperty(rptAgentServerBasePort) == null) {
			return defaultValue;
		}
		final int baseValue = Integer.parseInt(System.getProperty(rptAgentServerBasePort));
		// Ports are shifted by their offset from 7080, e.g. base 9000 gives 9000 for 7080, 9363
		// for 7443, 10000 for 8080 and 9798 for 7878. A non-numeric base throws during class
		// initialization.
		return baseValue + (defaultValue - 7080);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass runs first so the log and preference store are ready before
		// getPreferences reads them.
		super.start(context);

		// Send model debug output to a temporary file unless model loader debugging is requested
		if (System.getProperty("rptDebugModelLoaders") == null) {
			File f = File.createTempFile("model.", ".txt");
			f.deleteOnExit();
			ModelDebugger.printStream = new PrintStream(f);
		}

		// The instance is discarded; constructing it only forces the class's static initializer,
		// which runs once per JVM.
		new XULRunnerInitializer();

		// Preferences are captured once here; later changes reach the service only through
		// restartService.
		serverInstance = new RptServerStartupServiceImpl(context, getPreferences());
		// Returns before the service is ready; callers that need it running use
		// waitForServerService.
		serverInstance.loadInBackgroundThread();
	}

	public ServerPreferences getPreferences() {

		// Calling this also triggers the one-time cloud overrides of both stores.
		return RPTServerPrefsLoader.getPreferences(getPreferenceStore(), getSecurePreference());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		serverInstance.unregister();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static RPTServerBundlePlugin getDefault() {
		return instance;
	}

	/**
	 * May return null before start, or a service still loading.
	 */
	public IRptServerService getRptServerService1() {
		return serverInstance;
	}

	public IRptServerService waitForServerService() {
		// Blocks through waitIfStartingUp, passing 0L, before handing out the service.
		serverInstance.waitIfStartingUp(0L);
		return serverInstance;
	}


	private static ResourceBundle nonTranslatableLogBundle = null;

	private static ResourceBundle TranslatableLogBundle = null;

	/**
	 * Caches the bundle lazily. If it is missing the result is null, and the lookup is tried again
	 * on the next call.
	 */
	public ResourceBundle getTranslatableResourceBundle() {
		try {
			if (TranslatableLogBundle == null) {
				TranslatableLogBundle = ResourceBundle
						.getBundle("ServerPluginTranslatable");
			}
		} catch (MissingResourceException e) {
			TranslatableLogBundle = null;
		}
		return TranslatableLogBundle;
	}

	public ResourceBundle getNonTranslatableResourceBundle() {
		try {
			if (nonTranslatableLogBundle == null) {
				nonTranslatableLogBundle = ResourceBundle
						.getBundle("ServerPluginNonTranslatable");
			}
		} catch (MissingResourceException e) {
			nonTranslatableLogBundle = null;
		}
		return nonTranslatableLogBundle;
	}

	/**
	 * Every value is read with getString, so booleans and ints are kept in their string form.
	 */
	public static Map<String,Object> getPreferenceState(final IPreferenceStore store, final String[] prefKeys) {
	    final Map<String,Object> state = new HashMap<String, Object>();
		for (String key : prefKeys) {
			state.put(key, store.getString(key));
		}
		return state;
	}

	/**
	 * Writes each value's toString back; a null value in the map throws NullPointerException.
	 */
	public static void restorePreferenceState(final IPreferenceStore store, final Map<String,Object> undoMap) {
		for (final Iterator<String> iter = undoMap.keySet().iterator(); iter.hasNext(); ) {
			final String key = iter.next();
			store.setValue(key, undoMap.get(key).toString());
		}
	}

	public static boolean isAnyPreferenceDirty(
			final IPreferenceStore store,
			final Map<String,Object> oldState,
			final String[] prefKeys) {

		final Map<String,Object> state = getPreferenceState(store, prefKeys);
		boolean isDirty = false;
		// A repeated key collapses in the HashMap; for keys {"a","a"} the size is 1 against a
		// length of 2, and the method reports not dirty.
		if ( prefKeys.length != state.size() ) {
			return isDirty;
		}

		for (String key : prefKeys) {
			// String.valueOf turns an absent old value into "null", so a missing key counts as
			// dirty unless the current value is that text.
			if (String.valueOf(state.get(key)).compareTo(String.valueOf(oldState.get(key))) != 0) {
				isDirty = true;
				break;
			}
		}

		return isDirty;
	}

	/**
	 * Only builds the error status; the caller decides whether to log it.
	 */
	public static IStatus getStatus(String msg, Throwable t) {
		return new Status(IStatus.ERROR, ID, msg, t);
	}

	public void logError(String msg) {
		Status status = new Status(IStatus.ERROR, ID, msg);
		getLog().log(status);
	}

	public void logError(String msg, Throwable t) {
		Status status = new Status(IStatus.ERROR, ID, msg, t);
		getLog().log(status);
	}
}

/*
 * Registers default values for every server and agent preference, then restarts an already created
 * server service so it picks up the current settings.
 */
package com.ibm.rational.test.lt.server;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class ServerPreferenceInitializer extends AbstractPreferenceInitializer  {

	public ServerPreferenceInitializer() {}

	@Override
	public void initializeDefaultPreferences() {
		// When rptRemoteWB is "true" in any case, external control, not-secure mode and user
		// authentication default on and localhost-only defaults off; otherwise the plug-in
		// constants apply.
		boolean bRemoteWB = "true".equalsIgnoreCase(System.getProperty("rptRemoteWB")); //$NON-NLS-1$ //$NON-NLS-2$

		IPreferenceStore store = RPTServerBundlePlugin.getDefault().getPreferenceStore();

		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_ALLOW_EXTERNAL_CONTROL, (bRemoteWB ? true: RPTServerBundlePlugin.RPT_ALLOW_EXTERNAL_CONTROL_DEFAULT));
		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY, (bRemoteWB ? false: RPTServerBundlePlugin.RPT_LOCALHOST_ONLY_DEFAULT));
		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_NOTSECURE, (bRemoteWB ? true: RPTServerBundlePlugin.RPT_SERVER_NOTSECURE_DEFAULT));
		// Port defaults already include any base-port shift made at class load.
		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT, RPTServerBundlePlugin.RPT_SERVER_NON_SECURE_PORT_DEFAULT);
		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT, RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT_DEFAULT);
		store.setDefault(RPTServerBundlePlugin.RPT_SERVER_USERAUTH, (bRemoteWB ? true: RPTServerBundlePlugin.RPT_ENFORCE_WEB_UI_AUTHENTICATION_DEFAULT));
		store.setDefault(RPTServerBundlePlugin.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION, RPTServerBundlePlugin.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION_DEFAULT);
		store.setDefault(RPTServerBundlePlugin.RPT_AGENT_DELETE_FILES_AFTER_EXEC, RPTServerBundlePlugin.RPT_AGENT_DELETE_FILES_AFTER_EXEC_DEFAULT);
		store.setDefault(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_UNSECURE_PORT, RPTServerBundlePlugin.RPT_AGENT_SERVER_NON_SECURE_PORT_DEFAULT);
		store.setDefault(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_SECURE_PORT, RPTServerBundlePlugin.RPT_AGENT_SERVER_SECURE_PORT_DEFAULT);

		// Before the activator's start has run there is no service, and nothing is restarted;
		// otherwise this waits for startup, then restarts with freshly merged preferences.
		if (null != RPTServerBundlePlugin.getDefault().getRptServerService1()) {
			IRptServerService service = RPTServerBundlePlugin.getDefault().waitForServerService();
			service.restartService(RPTServerBundlePlugin.getDefault().getPreferences());
		}
	}
}

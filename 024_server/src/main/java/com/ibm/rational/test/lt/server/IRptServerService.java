package com.ibm.rational.test.lt.server;

import com.ibm.rational.test.lt.server.settings.ServerPreferences;

/**
 * The embedded web server as an OSGi service: registered by RptServerStartupServiceImpl once it has
 * tried to start.
 */
public interface IRptServerService {

	/** Why the last start failed. */
	public enum ServiceFailureNature {
		/**
		 * AGENT_PORT_BINDING_ISSUE_FAILURE means an agent port was already in use at start.
		 */
		UNKNOWN_FAILURE, AGENT_PORT_BINDING_ISSUE_FAILURE
	}

	/** Stops the server if it runs and starts it again with the given preferences. */
	public void restartService(ServerPreferences preferences);

	/** The loopback port the server listens on for local report viewing. */
	public int getLocalWebReportServerPort();
}

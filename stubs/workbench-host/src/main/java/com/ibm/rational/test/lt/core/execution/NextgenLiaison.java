// Stand-in for com.ibm.rational.test.lt.core.execution.NextgenLiaison of the performance workbench
// (a host program, not served): the hub where the web server bundle (024/025) reports its state and
// ports, for the workbench's other parts to read. Written from its callers.
package com.ibm.rational.test.lt.core.execution;

public class NextgenLiaison {

	public static final NextgenLiaison INSTANCE = new NextgenLiaison();

	/** Preference keys of the agent server, kept in the server bundle's preference store. */
	public static final String RPT_AGENT_SERVER_PREF_UNSECURE_PORT = "RPTAgentServerUnsecurePort";
	public static final String RPT_AGENT_SERVER_PREF_SECURE_PORT = "RPTAgentServerSecurePort";
	public static final String RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION = "RPTAgentServerUseSecureCommunication";
	public static final String RPT_AGENT_DELETE_FILES_AFTER_EXEC = "RPTAgentDeleteFilesAfterExec";

	private final DatasetProxyConfig datasetProxyConfig = new DatasetProxyConfig();
	private volatile boolean serverStarted;
	private volatile String serverStartError;
	private volatile boolean portBindFailure;
	private volatile int nonSecurePort;
	private volatile int securePort;
	private volatile boolean secure;
	private volatile Object service;

	public void setServerStartStatus(boolean started, String error) {
		this.serverStarted = started;
		this.serverStartError = error;
	}

	public void setPortBindFailure(boolean failure) {
		this.portBindFailure = failure;
	}

	public void setNonSecurePort(int port) {
		this.nonSecurePort = port;
	}

	public void setSecurePort(int port) {
		this.securePort = port;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public DatasetProxyConfig getDatasetProxyConfig() {
		return datasetProxyConfig;
	}

	public void registerService(Object service) {
		this.service = service;
	}
}

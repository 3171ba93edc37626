// Stand-in for com.ibm.rational.test.lt.core.execution.DatasetProxyConfig of the performance
// workbench (a host program, not served): where the dataset (CSV) service listens and how agents
// reach it through the workbench's proxy. Written from its callers (025's RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.core.execution;

public class DatasetProxyConfig {

	private volatile int csvPort;
	private volatile String csvBindAddress;
	private volatile String csvHostname;
	private volatile String csvProtocol;
	private volatile String proxyProtocol;
	private volatile int proxyPort;

	public int getCsvPort() {
		return csvPort;
	}

	public void setCsvPort(int csvPort) {
		this.csvPort = csvPort;
	}

	public String getCsvBindAddress() {
		return csvBindAddress;
	}

	public void setCsvBindAddress(String csvBindAddress) {
		this.csvBindAddress = csvBindAddress;
	}

	public void setCsvHostname(String csvHostname) {
		this.csvHostname = csvHostname;
	}

	public void setCsvProtocol(String csvProtocol) {
		this.csvProtocol = csvProtocol;
	}

	public void setProxyProtocol(String proxyProtocol) {
		this.proxyProtocol = proxyProtocol;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
}

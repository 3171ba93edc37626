package com.ibm.rational.test.lt.server.settings;

/**
 * Access from this machine: the first loopback port to try.
 */
public class LocalAccessPreferences {

	/**
	 * Only the first port tried. The port the server actually binds is reported by the service.
	 */
	protected int localPort;

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int value) {
		this.localPort = value;
	}
}

package com.ibm.rational.test.lt.server.settings;

/**
 * Ports the load generation agents talk to, and whether they use the secure one.
 */
public class LoadGenerationCommunicationPreferences {

	/**
	 * Chooses which of the two ports below the agents use. The other port keeps its value. Both
	 * ports are 0 until set.
	 */
	protected boolean secure;
	protected int nonSecurePort;
	protected int securePort;

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean value) {
		this.secure = value;
	}

	public int getNonSecurePort() {
		return nonSecurePort;
	}

	public void setNonSecurePort(int value) {
		this.nonSecurePort = value;
	}

	public int getSecurePort() {
		return securePort;
	}

	public void setSecurePort(int value) {
		this.securePort = value;
	}
}

/*
 * Mutable holder for remote access settings with plain getters and setters and no validation;
 * ports default to 0, and the authentication type, user and URL default to null until set.
 */
package com.ibm.rational.test.lt.server.settings;

/**
 * Access from other machines: ports, transport security, user authentication and the URL the
 * server advertises.
 */
public class RemoteAccessPreferences {

	protected boolean allowScheduleExecutionControl;
	protected boolean noSecurityRequired;
	/**
	 * Set independently of userAuthentication; nothing here keeps the two consistent, e.g.
	 * BasicAuth with no user set.
	 */
	protected UserAuthenticationType userAuthenticationType;
	/**
	 * A port pair separate from the agent ports in LoadGenerationCommunicationPreferences.
	 */
	protected int nonSecurePort;
	protected int securePort;
	protected String advertisedUrl;
	protected UserAuthentication userAuthentication;

	public boolean isAllowScheduleExecutionControl() {
		return allowScheduleExecutionControl;
	}

	public void setAllowScheduleExecutionControl(boolean value) {
		this.allowScheduleExecutionControl = value;
	}

	public boolean isNoSecurityRequired() {
		return noSecurityRequired;
	}

	public void setNoSecurityRequired(boolean value) {
		this.noSecurityRequired = value;
	}

	public UserAuthenticationType getUserAuthenticationType() {
		return userAuthenticationType;
	}

	public void setUserAuthenticationType(UserAuthenticationType value) {
		this.userAuthenticationType = value;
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

	public String getAdvertisedUrl() {
		return advertisedUrl;
	}

	public void setAdvertisedUrl(String value) {
		this.advertisedUrl = value;
	}

	public UserAuthentication getUserAuthentication() {
		return userAuthentication;
	}

	public void setUserAuthentication(UserAuthentication value) {
		this.userAuthentication = value;
	}
}

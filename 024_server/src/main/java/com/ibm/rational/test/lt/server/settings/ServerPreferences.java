/*
 * Groups the local access, remote access and load generation preferences behind setters. Each
 * group reference starts null and is stored as given, so later changes to a group object show
 * through its getter.
 */
package com.ibm.rational.test.lt.server.settings;

/**
 * Settings of the embedded web server: local access, remote access (present only when allowed)
 * and load generation communication.
 */
public class ServerPreferences {

	/**
	 * Kept apart from remoteAccess; changing the flag neither clears nor requires that object.
	 */
	protected boolean allowRemoteAccess;
	protected LocalAccessPreferences localAccess;
	protected RemoteAccessPreferences remoteAccess;
	protected LoadGenerationCommunicationPreferences loadGeneration;

	public boolean isAllowRemoteAccess() {
		return allowRemoteAccess;
	}

	public void setAllowRemoteAccess(boolean value) {
		this.allowRemoteAccess = value;
	}

	public LocalAccessPreferences getLocalAccess() {
		return localAccess;
	}

	public void setLocalAccess(LocalAccessPreferences value) {
		this.localAccess = value;
	}

	public RemoteAccessPreferences getRemoteAccess() {
		return remoteAccess;
	}

	public void setRemoteAccess(RemoteAccessPreferences value) {
		this.remoteAccess = value;
	}

	public LoadGenerationCommunicationPreferences getLoadGeneration() {
		return loadGeneration;
	}

	public void setLoadGeneration(LoadGenerationCommunicationPreferences value) {
		this.loadGeneration = value;
	}
}

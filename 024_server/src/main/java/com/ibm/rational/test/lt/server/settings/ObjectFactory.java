/*
 * Creates empty instances of each server settings class, with every field at its default; nested
 * parts such as remote access or the user must be created and attached separately.
 */
package com.ibm.rational.test.lt.server.settings;

/**
 * Creates the objects of the server settings model.
 */
public class ObjectFactory {

	public ServerPreferences createServerPreferences() {
		return new ServerPreferences();
	}

	public LocalAccessPreferences createLocalAccessPreferences() {
		return new LocalAccessPreferences();
	}

	public RemoteAccessPreferences createRemoteAccessPreferences() {
		return new RemoteAccessPreferences();
	}

	public LoadGenerationCommunicationPreferences createLoadGenerationCommunicationPreferences() {
		return new LoadGenerationCommunicationPreferences();
	}

	public UserAuthentication createUserAuthentication() {
		return new UserAuthentication();
	}
}

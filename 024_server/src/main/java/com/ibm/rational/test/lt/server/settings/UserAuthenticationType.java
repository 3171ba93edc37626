package com.ibm.rational.test.lt.server.settings;

/**
 * How remote users authenticate to the web server.
 */
public enum UserAuthenticationType {
	/**
	 * Renaming a constant changes both its `name()` and what `valueOf` accepts.
	 */
	None, BasicAuth, FormAuth
}

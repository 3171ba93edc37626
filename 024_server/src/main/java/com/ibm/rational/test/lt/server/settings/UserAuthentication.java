package com.ibm.rational.test.lt.server.settings;

/**
 * The single user allowed to reach the web server remotely.
 */
public class UserAuthentication {

	protected String userName;
	/**
	 * Stored as given, with no checks on null or empty values.
	 */
	protected String userPassword;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String value) {
		this.userPassword = value;
	}
}

package com.ibm.rational.test.lt.server.users;

/**
 * Roles given to the users of the web server's login services.
 */
public enum Roles {
	/**
	 * The string, not the constant name, is what `asString` reports. Changing it changes the role
	 * users must hold.
	 */
	REPORT_VIEW_ROLE("reportView"); //$NON-NLS-1$

	private final String name;

	private Roles(String name) {
		this.name = name;
	}

	/** The role name as the security constraints and user stores know it. */
	public String asString() {
		return name;
	}
}

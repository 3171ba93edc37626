/*
 * Authentication choices for a Mongo transport; getDisplayName and toString both return the label,
 * and the connection helper maps each choice to a credential.
 */
package com.hcl.products.test.it.mongo;

public enum MongoAuthType {
	None("-None-"),
	ScramSha1("SCRAM-SHA-1"),
	ScramSha256("SCRAM-SHA-256"),
	Plain("Plain (LDAP)"),
	SSL("X.509"),
	MongDbCR("MONGODB-CR");

	private String name;
	private MongoAuthType(final String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

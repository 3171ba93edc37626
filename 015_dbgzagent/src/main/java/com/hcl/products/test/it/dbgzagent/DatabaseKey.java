package com.hcl.products.test.it.dbgzagent;

/**
 * Identifies a database by host and name, either parsed from a URL or taken from a system alias.
 */
public interface DatabaseKey {
	/**
	 * Retrieves the host name for the database
	 * @return The host name for the database
	 */
	public String getHostname();

	/**
	 * Retrieves the database name for the database
	 * @return The database name for the database
	 */
	public String getDatabaseName();

	/**
	 * Retrieves a boolean indicating whether this database key is specified by a system DB alias (or "database alias" in the DB2 product)
	 * @return Boolean indicating if this database key is as per a system DB alias
	 */
	public boolean isHostAlias();
}

package com.hcl.products.test.it.dbgzagent;

/**
 * One savepoint set by the program: its name, whether it was declared UNIQUE, the JDBC savepoint
 * on the simulation connection and when it was set (ROLLBACK TO SAVEPOINT without a name goes to
 * the latest one).
 */
public class SavepointRecord {
	private String name;
	/**
	 * Records whether the savepoint was declared UNIQUE.
	 */
	private boolean unique;
	private java.sql.Savepoint svpt;
	/**
	 * When the savepoint was set; comparing these picks the latest one for ROLLBACK TO SAVEPOINT
	 * without a name.
	 */
	private long activeTimestamp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public java.sql.Savepoint getSvpt() {
		return svpt;
	}

	public void setSvpt(java.sql.Savepoint svpt) {
		this.svpt = svpt;
	}

	public long getActiveTimestamp() {
		return activeTimestamp;
	}

	public void setActiveTimestamp(long activeTimestamp) {
		this.activeTimestamp = activeTimestamp;
	}
}

package com.hcl.products.test.it.dbgzagent;

/**
 * Exception raised by the DB2 for z/OS agent.
 */
public class DB2zAgentException extends Exception {

	/** Generated Serial Version UID */
	private static final long serialVersionUID = 8563220804730395502L;

	public DB2zAgentException(String string) {
		super(string);
	}

	public DB2zAgentException(String string, Throwable exception) {
		super(string, exception);
	}

	public DB2zAgentException(Throwable exception) {
		super(exception);
	}

}

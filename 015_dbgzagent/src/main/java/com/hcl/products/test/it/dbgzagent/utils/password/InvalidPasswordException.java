package com.hcl.products.test.it.dbgzagent.utils.password;

/**
 * A value in the encrypted form "{ALGORITHM}text" that cannot be read as one.
 */
public class InvalidPasswordException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Password passes only fixed text here, so the value being read never appears in the message.
	 */
	public InvalidPasswordException(String message) {
		super(message);
	}
}

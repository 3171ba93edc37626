package com.hcl.products.test.it.dbgzagent.utils.password;

/**
 * A value encrypted with an algorithm this agent has no key for; the message names the algorithm.
 */
public class UnknownAlgorithmException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The algorithm name is the whole message, e.g. "AES" for "{AES}x".
	 */
	public UnknownAlgorithmException(String algorithm) {
		super(algorithm);
	}
}

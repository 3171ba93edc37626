package com.hcl.products.test.it.dbgzagent.utils.password;

/**
 * Reads the passwords and user names of the agent's configuration. An encrypted value has the
 * form "{ALGORITHM}text"; any other value is plain text and passes as it is. The agent holds no
 * key, so it knows no algorithm: an encrypted value raises UnknownAlgorithmException naming its
 * algorithm.
 */
public final class Password {

	private Password() {
	}

	/**
	 * @return the value itself (null for null) when it is not in the encrypted form
	 * @throws InvalidPasswordException when the value starts an encrypted form without closing
	 *                                  it or without naming an algorithm, e.g. "{AES" or "{}x"
	 * @throws UnknownAlgorithmException for an encrypted value, e.g. "{AES}x" names "AES"
	 */
	public static String decrypt(String value) throws InvalidPasswordException, UnknownAlgorithmException {
		if (value == null || !value.startsWith("{")) {
			return value;
		}
		int end = value.indexOf('}');
		// end is -1 when there is no closing brace ("{AES") and 1 for an empty name ("{}x"); both
		// are rejected here.
		if (end <= 1) {
			throw new InvalidPasswordException("no algorithm named in \"{ALGORITHM}text\"");
		}
		// A well-formed encrypted value always ends here, so decrypt never returns decrypted text.
		throw new UnknownAlgorithmException(value.substring(1, end));
	}

	/**
	 * Like decrypt, but a value it cannot decrypt is returned as it is.
	 */
	public static String safeDecrypt(String value) {
		try {
			return decrypt(value);
		} catch (InvalidPasswordException | UnknownAlgorithmException e) {
			// Both failures give back the input unchanged, e.g. "{AES}x" stays "{AES}x".
			return value;
		}
	}
}

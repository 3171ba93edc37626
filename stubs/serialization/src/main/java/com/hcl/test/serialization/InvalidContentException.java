// Stand-in for com.hcl.test.serialization.InvalidContentException of the maker's serialization library:
// the content read is not valid for the format or the expected type.
package com.hcl.test.serialization;

public class InvalidContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidContentException(String message) {
		super(message);
	}

	public InvalidContentException(String message, Throwable cause) {
		super(message, cause);
	}
}

// Stand-in for com.hcl.test.serialization.parser.json.UnexpectedEOFException of the maker's serialization
// library: the content ended early, at the given offset.
package com.hcl.test.serialization.parser.json;

import java.text.ParseException;

public class UnexpectedEOFException extends ParseException {

	private static final long serialVersionUID = 1L;

	public UnexpectedEOFException(String message, int errorOffset) {
		super(message, errorOffset);
	}
}

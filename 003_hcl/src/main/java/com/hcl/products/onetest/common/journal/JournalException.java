/*
 * Checked exception for journal failures; the constructor passes only its message to Exception.
 */
package com.hcl.products.onetest.common.journal;

public class JournalException extends Exception{

	private static final long serialVersionUID = 1L;

	public JournalException(String message, String details) {
		super(message);
	}
}

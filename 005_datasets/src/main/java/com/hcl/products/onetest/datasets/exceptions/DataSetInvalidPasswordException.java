/*
 * A DataSetException subtype carrying an error text plus details given either as text or as a
 * cause, so callers can catch password failures separately.
 */
package com.hcl.products.onetest.datasets.exceptions;

import com.hcl.products.onetest.datasets.DataSetException;

/** thrown if the specified password is invalid */
public class DataSetInvalidPasswordException extends DataSetException {

	private static final long serialVersionUID = 1L;

	public DataSetInvalidPasswordException(String error, String details) {
		super(error, details);
	}

	public DataSetInvalidPasswordException(String error, Throwable details) {
		super(error, details);
	}

	
}

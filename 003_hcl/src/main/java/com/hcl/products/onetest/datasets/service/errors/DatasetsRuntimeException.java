/*
 * An unchecked exception that only wraps another throwable as its cause.
 */
package com.hcl.products.onetest.datasets.service.errors;

public class DatasetsRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DatasetsRuntimeException(Throwable cause) {
		super(cause);
	}

}

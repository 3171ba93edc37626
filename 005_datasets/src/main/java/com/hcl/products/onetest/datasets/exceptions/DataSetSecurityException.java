package com.hcl.products.onetest.datasets.exceptions;

//wraps a security failure in a runtime exception
public class DataSetSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataSetSecurityException(String message, Throwable e) {
		super(message, e);
	}

}

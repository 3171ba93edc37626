package com.hcl.products.onetest.serialization.jaxrs.internal;

/**
 * No presenter can be had for the object a resource returned.
 */
public class PresenterProviderException extends Exception {

	/**
	 * Fixed, because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public PresenterProviderException(String message) {
		super(message);
	}

	public PresenterProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}

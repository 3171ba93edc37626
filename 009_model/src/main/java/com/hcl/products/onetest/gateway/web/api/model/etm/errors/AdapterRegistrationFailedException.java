/*
 * Wraps a failed adapter registration in a 403 problem whose title, type, status and detail are
 * all fixed. Only the cause varies between instances.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an ETM Adapter could not be registered
 */
public class AdapterRegistrationFailedException extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/registration-failure" );
	public static final Status DEFAULT_STATUS = Status.FORBIDDEN;
	public static final String DEFAULT_TITLE = "ETM Adapter Registration Failure";
	public static final String DEFAULT_DETAIL = "Failed to register ETM Adapter."
			+ "Please check if the __Server__ type is installed in the ETM server.";

	/**
	 * The cause becomes the exception's chained cause, reachable through getCause. The detail text
	 * stays the same whatever the cause is.
	 */
	public AdapterRegistrationFailedException(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

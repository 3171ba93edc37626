/*
 * Wraps a failed adapter unregistration in a 500 problem with a fixed title, type and detail. Only
 * the passed cause varies between instances.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an ETM Adapter could not be unregistered
 */
public class AdapterUnRegistrationFailedException extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/unregistration-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter UnRegistration Failure";
	public static final String DEFAULT_DETAIL = "Failed to unregister ETM Adapter.";

	/**
	 * The cause is chained to the exception and reaches the base class unchanged. It is not
	 * written into the detail text.
	 */
	public AdapterUnRegistrationFailedException( final Throwable cause ) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

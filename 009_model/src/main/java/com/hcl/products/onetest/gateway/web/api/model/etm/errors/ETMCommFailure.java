/*
 * Wraps a failed message transfer to the ETM server in a 500 problem with a fixed title, type and
 * detail. It carries only the underlying cause.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that a communication error occurred.
 */
public class ETMCommFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/communication-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter message transfer Failure";
	public static final String DEFAULT_DETAIL = "Failed to transfer message to ETM Server.";

	/**
	 * Pass the exception that broke the transfer here, so that it stays reachable through
	 * getCause.
	 */
	public ETMCommFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

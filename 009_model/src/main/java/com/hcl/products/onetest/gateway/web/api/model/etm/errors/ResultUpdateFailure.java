/*
 * Wraps a failed test result update to the ETM server in a 500 problem with a fixed title, type
 * and detail, together with the given cause.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an error occurred while updating test result in ETM
 */
public class ResultUpdateFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/result-update-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter result update Failure";
	public static final String DEFAULT_DETAIL = "Failed to update result to ETM Server";

	/**
	 * Only the cause varies. It is chained so that callers can inspect the root error.
	 */
	public ResultUpdateFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

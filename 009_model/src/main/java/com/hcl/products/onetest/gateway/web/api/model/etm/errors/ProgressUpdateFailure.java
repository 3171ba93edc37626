/*
 * Wraps a failed progress update to the ETM server in a 500 problem with a fixed title, type and
 * detail. It carries the cause that triggered it.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an error occurred while updating progress in ETM
 */
public class ProgressUpdateFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/progress-update-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter progress update Failure";
	public static final String DEFAULT_DETAIL = "Failed to update progress to ETM Server";

	/**
	 * The cause is only chained, and the detail stays the fixed default.
	 */
	public ProgressUpdateFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

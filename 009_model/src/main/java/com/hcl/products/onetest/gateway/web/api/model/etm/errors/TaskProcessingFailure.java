/*
 * Wraps a failure to process adapter tasks in a 400 problem with a fixed title, type and detail,
 * carrying the given cause.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an adapter task processing error occurred
 */
public class TaskProcessingFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/task-processing-failure" );
	public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
	public static final String DEFAULT_TITLE = "ETM Adapter tasks processing Failure";
	public static final String DEFAULT_DETAIL = "Failed to process adapter tasks.";

	/**
	 * The cause is chained for diagnosis, while clients see only the fixed detail.
	 */
	public TaskProcessingFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

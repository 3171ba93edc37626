/*
 * Wraps a failed adapter task execution in a 500 problem with a fixed title, type and detail,
 * carrying the given cause.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an adapter task execution failure has occurred.
 */
public class TaskExecutionFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/task-execution-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter task execution Failure";
	public static final String DEFAULT_DETAIL = "Failed to execute adapter task.";

	/**
	 * The cause is chained, and the detail text never includes it.
	 */
	public TaskExecutionFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

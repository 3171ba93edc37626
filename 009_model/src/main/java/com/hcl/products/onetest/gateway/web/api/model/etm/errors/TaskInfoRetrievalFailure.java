/*
 * Wraps a failure to retrieve adapter task info in a 500 problem. Its title and detail match
 * TasksRetrievalFailure, but its type URI differs, so clients can tell the two apart by type.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an adapter task retrieval error occurred
 */
public class TaskInfoRetrievalFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/task-info-retrieval-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter tasks retrieval Failure";
	public static final String DEFAULT_DETAIL = "Failed to retrieve adapter tasks.";

	/**
	 * The cause is chained, and the detail stays fixed.
	 */
	public TaskInfoRetrievalFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

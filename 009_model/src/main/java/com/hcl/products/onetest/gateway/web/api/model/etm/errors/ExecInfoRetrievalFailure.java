/*
 * Wraps a failure to read a task's execution status in a 500 problem with a fixed title, type and
 * detail. Only the cause differs per instance.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an error occurred while retrieving the task execution status.
 */
public class ExecInfoRetrievalFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/execution-info-retrieval-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter task execution status retrieval Failure";
	public static final String DEFAULT_DETAIL = "Failed to retrieve task execution status.";

	/**
	 * The cause is chained to the exception, so the underlying error stays visible through
	 * getCause.
	 */
	public ExecInfoRetrievalFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

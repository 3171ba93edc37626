package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an error occurred while trying to take ownership of an adapter task.
 */
public class TaskOwnershipFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/task-ownership-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter tasks ownership Failure";
	public static final String DEFAULT_DETAIL = "Failed to take ownership of adapter tasks.";

	/**
	 * Ownership failures are reported as 500 with the original error kept as cause.
	 */
	public TaskOwnershipFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

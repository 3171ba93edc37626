package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an error occurred while trying to stop the execution of a running job
 */
public class ExecStopFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/execution-stop-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter execution stop failure";
	public static final String DEFAULT_DETAIL = "Failed to stop the execution of running job";

	/**
	 * Raised when stopping a running job fails; the status stays 500 whatever the cause was.
	 */
	public ExecStopFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

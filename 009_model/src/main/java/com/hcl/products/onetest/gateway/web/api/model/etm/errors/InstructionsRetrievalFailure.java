/*
 * Wraps a failure to fetch adapter instructions in a 500 problem whose title, type and detail are
 * fixed. The passed cause is the only variable part.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an adapter instruction retrieval error occurred.
 */
public class InstructionsRetrievalFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/instructions-retrieval-failure" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Adapter instructions retrieval Failure";
	public static final String DEFAULT_DETAIL = "Failed to retrieve adapter instructions.";

	/**
	 * The cause goes to the exception's chained cause, not into the detail text.
	 */
	public InstructionsRetrievalFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

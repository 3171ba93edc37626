/*
 * Wraps a failure to parse the element data of an ETM task in a 400 problem, with a fixed title,
 * type and detail. Most other errors here report 500 instead.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an adapter task element info parsing error occurred
 */
public class TaskElementParsingFailure extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/taskelement-parsing-failure" );
	public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
	public static final String DEFAULT_TITLE = "ETM Adapter task element parsing failure";
	public static final String DEFAULT_DETAIL = "Failed to parse the Element information pertaining to ETM task.";

	/**
	 * The parsing error is chained as the cause, and the detail text does not change with it.
	 */
	public TaskElementParsingFailure(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

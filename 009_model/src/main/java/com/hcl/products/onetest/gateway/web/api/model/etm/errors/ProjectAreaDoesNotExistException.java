/*
 * Signals a 404 for a project area name that the ETM server does not have. The name is appended to
 * the fixed detail text.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An exception to indicate that a project area does not exist in the ETM server
 */
public class ProjectAreaDoesNotExistException extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/projectarea-not-found" );
	public static final Status DEFAULT_STATUS = Status.NOT_FOUND;
	public static final String DEFAULT_TITLE = "ETM Project Area not found";
	public static final String DEFAULT_DETAIL = "ETM Project Area could not be found ";

	public ProjectAreaDoesNotExistException( String projectAreaName ) {
		// No cause is chained. The name "Area1" gives the detail "ETM Project Area could not be
		// found of name:Area1", and a null name prints as "null".
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL + "of name:" + projectAreaName,
				null );
	}

}

/*
 * Signals a 404 for a space ID that could not be found, putting the ID into the detail text.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import java.util.UUID;

import org.zalando.problem.Status;

/**
 * Exception to indicate that an space by ID could not be found
 */
public class SpaceDoesNotExist extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/space-not-found" );
	public static final Status DEFAULT_STATUS = Status.NOT_FOUND;
	public static final String DEFAULT_TITLE = "Space Does Not Exist";
	public static final String DEFAULT_DETAIL = "Space Does Not Exist";

	/**
	 * The detail is "Space Does Not Exist. Space Id:" followed by the UUID's string form, and a
	 * null ID prints as "null". No cause is chained.
	 */
	public SpaceDoesNotExist( UUID spaceId ) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				"Space Does Not Exist. Space Id:" + spaceId,
				null );
	}

}

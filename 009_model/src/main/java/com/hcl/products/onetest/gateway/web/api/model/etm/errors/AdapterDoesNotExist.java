/*
 * Signals a 404 problem for an adapter ID that is missing from an OTS project. The detail text is
 * built from both IDs, while the title, type and status stay fixed.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * Exception to indicate that an ETM Adapter by ID could not be found
 */
public class AdapterDoesNotExist extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/not-found" );
	public static final Status DEFAULT_STATUS = Status.NOT_FOUND;
	public static final String DEFAULT_TITLE = "ETM Adapter could not be retrieved";
	public static final String DEFAULT_DETAIL = "ETM Adapter could not be retrieved";

	public AdapterDoesNotExist( long projectId, long adapterId ) {
		// The format arguments run adapterId then projectId, the reverse of the parameter order.
		// projectId 7 and adapterId 42 give "ETM Adapter with ID 42 could not be retrieved from
		// the OTS project with ID 7".
		super( 	DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				String.format( "ETM Adapter with ID %s could not be retrieved from the OTS project with ID %s", adapterId, projectId ),
				null );
	}

}

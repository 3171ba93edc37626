/*
 * Signals a 409 conflict when an adapter name already exists in an ETM project. Its facts come
 * from a caller-supplied map keyed by four fixed names. The constructor formats those values into
 * the detail text. It then copies the same four entries into a private map, which getParameters
 * exposes read-only.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that an ETM Adapter already exists
 */
public class AdapterExists extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/exists" );
	public static final Status DEFAULT_STATUS = Status.CONFLICT;
	public static final String DEFAULT_TITLE = "ETM Adapter already exists";
	public static final String DEFAULT_DETAIL = "ETM Adapter already exists";

	/**
	 * These keys are read from the caller's map. A caller must use these exact strings, or the
	 * value prints as "null" in the detail and is stored as null.
	 */
	private static final String ADAPTER_NAME = "adapterName";
	private static final String PROJECT_NAME = "projectName";
	private static final String PROJECT_AREA = "projectArea";
	private static final String ETM_URI = "etmUri";

	/**
	 * Holds its own copy of the four entries, so later puts or removes on the caller's map do not
	 * change this exception's parameters.
	 */
	private final Map< String, Object > params = new HashMap<>();

	public AdapterExists( final Map< String, Object > params ) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				String.format( "Adapter with name %s already exists in the project %s corresponding to the project area %s in the ETM Server %s",
						params.get( ADAPTER_NAME ),
						params.get( PROJECT_NAME ),
						params.get( PROJECT_AREA ),
						params.get( ETM_URI ) ),
				null );
		// A key absent from the caller's map is still stored here, with a null value, rather than
		// skipped.
		this.initParameters( params );
	}

	private void initParameters( final Map< String, Object > params ) {
		this.params.put( ADAPTER_NAME, params.get( ADAPTER_NAME ) );
		this.params.put( PROJECT_NAME, params.get( PROJECT_NAME ) );
		this.params.put( PROJECT_AREA, params.get( PROJECT_AREA ) );
		this.params.put( ETM_URI, params.get( ETM_URI ) );
	}

	public Map< String, Object > getParameters() {
		// Returns a read-only view over the internal map, so a put through it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap( this.params );
	}
}

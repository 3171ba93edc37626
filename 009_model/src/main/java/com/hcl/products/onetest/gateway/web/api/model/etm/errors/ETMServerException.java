/*
 * Base unchecked exception for ETM integration errors, which also serves as an OTSProblem. It
 * holds a problem type, an HTTP status, a title and a detail. Subclasses pass their own fixed
 * defaults to the five-argument constructor. The two-argument constructor falls back to the
 * unexpected-error type and a 500 status. The title doubles as the exception message.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.onetest.common.error.OTSProblemExtensions;

import io.swagger.v3.oas.annotations.media.Schema;

import org.zalando.problem.Status;
import org.zalando.problem.StatusType;

@Schema( description="Base error type for all errors related to ETM integration" )
public class ETMServerException extends RuntimeException implements OTSProblem {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/unexpected-error" );
	public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
	public static final String DEFAULT_TITLE = "ETM Integration Error";

	/**
	 * This field is transient, so Java serialization does not write it. A deserialized instance
	 * returns null from getProblemType.
	 */
	private final transient Type problemType;
	private final Status status;
	private final String title;
	private final String detail;

	/**
	 * msg becomes both the title and the exception message, and the detail is left null.
	 */
	public ETMServerException( final String msg, final Throwable cause ) {
		this( msg, DEFAULT_TYPE, DEFAULT_STATUS, null, cause );
	}

	public ETMServerException( @JsonProperty("title") final String title,
							   @JsonProperty("type") final Type type,
							   @JsonProperty("status") final Status status,
							   @JsonProperty("detail") final String detail,
							   @JsonProperty("cause") final Throwable cause ) {
		super( title, cause );
		this.problemType = type;
		this.status = status;
		this.title = title;
		this.detail = detail;
	}

	/**
	 * No extension data is attached, so callers receive null.
	 */
	public OTSProblemExtensions extensions() {
		return null;
	}

	public String getDetail() {
		return this.detail;
	}

	@Override
	public StatusType getStatus() {
		return this.status;
	}

	public String getTitle() {
		return this.title;
	}

	public Type getProblemType() {
		return this.problemType;
	}

}

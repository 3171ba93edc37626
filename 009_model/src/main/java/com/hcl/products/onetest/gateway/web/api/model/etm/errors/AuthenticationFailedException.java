/*
 * Reports a failed login to the ETM server as a 403 problem. Its fixed detail asks the user to
 * check the server URL, the credentials and whether the server is available.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm.errors;

import org.zalando.problem.Status;

/**
 * An ETM error indicating that Authentication with ETM server failed
 */
public class AuthenticationFailedException extends ETMServerException {

	private static final long serialVersionUID = 1L;

	public static final Type DEFAULT_TYPE = Type.parse( "/etm/adapter/authentication-failure" );
	public static final Status DEFAULT_STATUS = Status.FORBIDDEN;
	public static final String DEFAULT_TITLE = "Authentication with ETM Server failed";
	/**
	 * Each piece ends with a space, so the joined detail reads as three separate sentences.
	 */
	public static final String DEFAULT_DETAIL = "Failed to login to the ETM server. "
			+ "Please check the server URL, credentials and try again. "
			+ "Make sure that the server is available.";

	public AuthenticationFailedException(final Throwable cause) {
		super(
				DEFAULT_TITLE,
				DEFAULT_TYPE,
				DEFAULT_STATUS,
				DEFAULT_DETAIL,
				cause );
	}

}

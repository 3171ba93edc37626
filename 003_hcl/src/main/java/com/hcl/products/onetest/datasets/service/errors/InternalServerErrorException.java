package com.hcl.products.onetest.datasets.service.errors;

import org.zalando.problem.Status;

/**
 * Exception that is throw by the API if an unknown or otherwise unhandled problem occurs during the execution of an API request.
 * 
 * @see org.zalando.problem.Status#INTERNAL_SERVER_ERROR
 *
 */
public class InternalServerErrorException extends DatasetsApiProblem
{
	private static final Status		status				= org.zalando.problem.Status.INTERNAL_SERVER_ERROR;
	private static final String		TRANSLATABLE_MSG	= ErrorConstants.ERROR_UNKNOWN;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long		serialVersionUID	= 1L;

	/**
	 * @param developerMessage English message text for developers to child-up on.
	 * @param message User-friendly translatable message localized for the current locale.
	 */
	public InternalServerErrorException(String developerMessage, String message)
	{
		// The developer message and the localized message are passed separately, so the client
		// sees the friendly text while the detailed text is kept apart.
		super(ErrorConstants.DEFAULT_TYPE, status, developerMessage, message);
	}

	/**
	 * @param developerMessage English message text for developers to child-up on. The generic unknown error message is used as the friendly (localized) message.
	 */
	public InternalServerErrorException(String developerMessage)
	{
		// Falls back to the generic unknown error text when the caller has no localized message.
		super(ErrorConstants.DEFAULT_TYPE, status, developerMessage, TRANSLATABLE_MSG);
	}

}

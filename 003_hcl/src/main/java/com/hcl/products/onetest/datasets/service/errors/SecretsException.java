package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
* Exception used to indicate that a problem has occurred making a request to Secrets
*
*/
public class SecretsException extends DatasetsApiProblem
{
	private static final Status	status			= org.zalando.problem.Status.INTERNAL_SERVER_ERROR;
	private static final String	TRANSLATABLE_MSG	= ErrorConstants.ERROR_SECRETS_GENERIC;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param uri The URI we are attempting to contact for Secrets
	 * @param errMsg The high level error
	 * @param message Additional message from the response from Secrets
	 */
	public SecretsException(String uri, String errMsg, String message)
	{
		// The first message carries the URI and error for developers; the second, shown to users,
		// holds only the response message.
		super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, message + " - URI: " + uri + " - Error: " + errMsg),
				MessageFormat.format(TRANSLATABLE_MSG, message));
	}

}

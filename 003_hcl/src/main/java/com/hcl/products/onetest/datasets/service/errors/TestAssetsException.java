package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
* Exception used to indicate that a TAM specific error has occurred during a request.
*
*/
public class TestAssetsException extends DatasetsApiProblem
{
	/**
	 * Reported as CONFLICT.
	 */
	private static final Status proposedStatus = org.zalando.problem.Status.CONFLICT;
	private static final String TRANSLATABLE_MSG	= ErrorConstants.ERROR_TAM_GENERIC;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID			= 1L;

	/**
	 * @param message User-friendly translatable message localized for the current locale.
	 */
	public TestAssetsException(String message)
	{
		// Both developer and user messages are the same formatted text.
		super(ErrorConstants.DEFAULT_TYPE, proposedStatus, MessageFormat.format(TRANSLATABLE_MSG, message), MessageFormat.format(TRANSLATABLE_MSG, message));
	}
}

package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
* Exception used to indicate that an invalid or mismatched encryption key
* was supplied for a given dataset.
*
*/
public class InvalidEncryptionKeyException extends DatasetsApiProblem
{
	private static final Status	status			= org.zalando.problem.Status.BAD_REQUEST;
	private static final String	TRANSLATABLE_MSG	= ErrorConstants.ERROR_INVALID_ENCRYPTION_KEY;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param projectId The id of the project.
	 * @param datasetId The id of the dataset access was requested for.
	 */
	public InvalidEncryptionKeyException(String projectId, String datasetId)
	{
		// The dataset id is argument 0 and the project id is argument 1, the reverse of the
		// constructor's parameter order.
		super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, datasetId, projectId));
	}
}

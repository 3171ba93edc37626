package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
* Exception used to indicate that access to a field has been denied 
* because it is locked.
*
*/
public class FieldLockedException extends DatasetsApiProblem
{
	private static final Status	status			= org.zalando.problem.Status.FORBIDDEN;
	private static final String	TRANSLATABLE_MSG	= ErrorConstants.ERROR_FIELD_LOCKED;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param fieldName Name of the field.
	 */
	public FieldLockedException(String fieldName)
	{
		// The field name fills the first placeholder of the localized message.
		super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, fieldName));
	}
}

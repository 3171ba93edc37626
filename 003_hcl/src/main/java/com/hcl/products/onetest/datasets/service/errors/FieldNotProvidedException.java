package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
* Exception used to indicate that a required field was not provided in a 
* create / update operation.
*
*/
public class FieldNotProvidedException extends DatasetsApiProblem
{
	private static final Status	status			= org.zalando.problem.Status.BAD_REQUEST;
	private static final String	TRANSLATABLE_MSG	= ErrorConstants.ERROR_FIELD_NOT_PROVIDED;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param field Name of the field.
	 */
	public FieldNotProvidedException(String field)
	{
		// The field name fills the first placeholder, for example a message with "{0}" and "name"
		// yields the text with "name" in it.
		super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, field));
	}

}

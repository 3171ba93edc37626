package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;
import java.util.Set;

import org.zalando.problem.Status;

/**
* Exception used to indicate that rows do not exist in a given dataset.
*
*/
public class RowsDoNotExistException extends DatasetsApiProblem
{
	private static final Status	status			= org.zalando.problem.Status.BAD_REQUEST;
	private static final String	TRANSLATABLE_MSG	= ErrorConstants.ERROR_ROWS_DO_NOT_EXIST;

	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param list The row ids that do not exist.
	 */
	public RowsDoNotExistException(Set<Integer> list)
	{
		// A null set throws NullPointerException here; a set of 3 and 7 appears as "[3, 7]".
		super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, list.toString()));
	}
}

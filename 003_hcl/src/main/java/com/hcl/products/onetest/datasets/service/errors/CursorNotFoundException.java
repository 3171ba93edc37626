/*
 * Builds a 404 Not Found problem for a cursor that cannot be found.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * The cursor specified does not exist.
 */
public class CursorNotFoundException extends DatasetsApiProblem {

  private static final Status status = Status.NOT_FOUND;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_CURSOR_NOT_FOUND;
  private static final long serialVersionUID = 1L;

  /**
   * The arguments fill {0}=cursor, {1}=dataset and {2}=project, the reverse of the parameter
   * order.
   */
  public CursorNotFoundException(String projid, String datasetid, String cursorid) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, cursorid, datasetid, projid));
  }
}

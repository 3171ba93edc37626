/*
 * Builds a 409 Conflict problem raised when the active-cursor limit is reached.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * The maximum number of active cursors has been reached.
 */
public class CursorLimitReachedException extends DatasetsApiProblem {

  private static final Status status = Status.CONFLICT;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_CURSOR_LIMIT;
  private static final long serialVersionUID = 1L;

  /**
   * The arguments fill {0}=cursor, {1}=dataset and {2}=project, the reverse of the parameter
   * order.
   */
  public CursorLimitReachedException(String projectId, String datasetId, String cursorId ) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, cursorId, datasetId, projectId));
  }
}

/*
 * Builds a 409 Conflict problem reporting a cursor ID that is already taken.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * A cursor with the given ID already exists.
 */
public class CursorAlreadyExistsException extends DatasetsApiProblem {

  private static final Status status = Status.CONFLICT;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_CURSOR_EXISTS;
  private static final long serialVersionUID = 1L;

  /**
   * The arguments fill {0}=cursor, {1}=dataset and {2}=project, the reverse of the parameter
   * order.
   */
  public CursorAlreadyExistsException(String projid, String datasetid, String cursorid) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, cursorid, datasetid, projid));
  }
}

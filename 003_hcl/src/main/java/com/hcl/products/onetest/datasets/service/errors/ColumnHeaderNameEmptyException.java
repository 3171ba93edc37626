/*
 * Builds a 409 Conflict problem for an empty column header name, using the fixed constant as both
 * the message and the display text.
 */
package com.hcl.products.onetest.datasets.service.errors;

import org.zalando.problem.Status;

/**
 * Empty header name when adding/updating a column.
 */
public class ColumnHeaderNameEmptyException extends DatasetsApiProblem {

  private static final Status status = Status.CONFLICT;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_COLUMN_HEADER_EMPTY;
  private static final long serialVersionUID = 1L;
  
  public ColumnHeaderNameEmptyException() {
    super(ErrorConstants.DEFAULT_TYPE, status, TRANSLATABLE_MSG);
  }
}

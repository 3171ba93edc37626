/*
 * Builds a 409 Conflict problem whose message fills the header-exists pattern with the clashing
 * names.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;
import java.util.Set;

import org.zalando.problem.Status;

/**
 * Attempted to add column(s) with a header name that already existed.
 */
public class ColumnHeaderExistsException extends DatasetsApiProblem {

  private static final Status status = Status.CONFLICT;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_COLUMN_HEADER_EXISTS;
  private static final long serialVersionUID = 1L;

  /**
   * conflicts must not be null; a set holding Name fills {0} with "[Name]", and the display text
   * is the same string.
   */
  public ColumnHeaderExistsException(Set<String> conflicts) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, conflicts.toString()));
  }
}

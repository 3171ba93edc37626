/*
 * Builds a 400 Bad Request problem whose message fills the not-exists pattern with the given
 * header names.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;
import java.util.Set;

import org.zalando.problem.Status;

/**
 * Attempted to update/delete columns(s) with a header name that did not exist.
 */
public class ColumnHeaderNotExistsException extends DatasetsApiProblem {

  private static final Status status = Status.BAD_REQUEST;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_COLUMN_HEADER_NOT_EXISTS;
  private static final long serialVersionUID = 1L;

  /**
   * conflicts must not be null; its toString, such as "[A, B]", fills {0} in the set's own
   * iteration order.
   */
  public ColumnHeaderNotExistsException(Set<String> conflicts) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, conflicts.toString()));
  }
}

/*
 * A NOT_FOUND problem whose message fills the translatable pattern with the cursor id, dataset id,
 * project id and the cause's message, in that order as arguments 0 to 3.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * A cursor could not be created on the dataset.
 */
public class CursorCreateFailedException extends DatasetsApiProblem {

  private static final Status status = Status.NOT_FOUND;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_CURSOR_CREATE_FAILED;
  private static final long serialVersionUID = 1L;

  public CursorCreateFailedException(String projid, String datasetid, String cursorid, Throwable cause) {
    // cause must be non-null, because its message is read while building the text.
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, cursorid, datasetid, projid, cause.getMessage()));
  }
}

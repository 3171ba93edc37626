/*
 * Builds a 409 Conflict problem for a dataset ID that already exists.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * A dataset with the same ID already exists.
 */
public class DatasetAlreadyExistsException extends DatasetsApiProblem {

  private static final Status status = Status.CONFLICT;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_DATASET_EXISTS;
  private static final long serialVersionUID = 1L;

  /**
   * The arguments fill {0}=dataset and {1}=project, the reverse of the parameter order.
   */
  public DatasetAlreadyExistsException(String projid, String datasetid) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, datasetid, projid));
  }
}

/*
 * Builds a 404 Not Found problem for a dataset that cannot be found.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * The dataset specified does not exist.
 */
public class DatasetNotFoundException extends DatasetsApiProblem {

  private static final Status status = Status.NOT_FOUND;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_DATASET_NOT_FOUND;
  private static final long serialVersionUID = 1L;

  /**
   * The arguments fill {0}=dataset and {1}=project, the reverse of the parameter order.
   */
  public DatasetNotFoundException(String projid, String datasetid) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, datasetid, projid));
  }
}

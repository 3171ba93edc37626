package com.hcl.products.onetest.datasets.service.errors;

/**
 * The dataset file could not be opened for a cursor; reported as the model's DatasetsOpenProblem
 * with the cause's message.
 */
public class DatasetsOpenProblem extends com.hcl.products.onetest.datasets.model.errors.DatasetsOpenProblem {

  private static final long serialVersionUID = 1L;

  public DatasetsOpenProblem(String projid, String datasetid, String cursorid, Throwable cause) {
    // String.valueOf turns a null cause message into "null", but cause itself must not be null.
    super(projid, datasetid, cursorid, String.valueOf(cause.getMessage()));
  }
}

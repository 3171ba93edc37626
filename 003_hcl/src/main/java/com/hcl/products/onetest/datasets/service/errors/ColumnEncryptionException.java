/*
 * Builds a 500 Internal Server Error problem for columns in a cursor that could not be encrypted.
 * Its detail message names the cursor, the dataset, the project and the failing columns.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;
import java.util.List;

import org.zalando.problem.Status;

/**
 * Columns failed to encrypt in a cursor.
 */
public class ColumnEncryptionException extends DatasetsApiProblem {

  private static final Status status = Status.INTERNAL_SERVER_ERROR;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_ENCRYPTION_FAILED;
  private static final long serialVersionUID = 1L;

  /**
   * The display text here is the shared encryption-failed constant. For cursor c1, dataset d1,
   * project p1 and columns [a, b], the detail ends "project [p1]: The following columns failed to
   * encrypt: [a, b]".
   */
  public ColumnEncryptionException(final String projid, final String datasetid, final String cursorid, final List<String> errorList ) {
    super(ErrorConstants.DEFAULT_TYPE, 
        status,
        MessageFormat.format("Datasets error encountered by cursor [{0}] in dataset [{1}] in project [{2}]: The following columns failed to encrypt: {3}",
            cursorid, datasetid, projid, errorList),
        TRANSLATABLE_MSG);
  }
  
  /**
   * Builds the same detail message, but the caller's displayError replaces the constant as the
   * display text.
   */
  public ColumnEncryptionException( final String projid, final String datasetid, final String cursorid, final List<String> errorList, final String displayError ) {
    super(ErrorConstants.DEFAULT_TYPE, 
        status,
        MessageFormat.format("Datasets error encountered by cursor [{0}] in dataset [{1}] in project [{2}]: The following columns failed to encrypt: {3}",
            cursorid, datasetid, projid, errorList),
        displayError);
  }
}

/*
 * Builds a 412 Precondition Failed problem when the client's data version differs from the
 * server's.
 */
package com.hcl.products.onetest.datasets.service.errors;

import java.text.MessageFormat;

import org.zalando.problem.Status;

/**
 * The client's data version does not match the server's data version.
 */
public class DataVersionMismatchException extends DatasetsApiProblem {

  private static final Status status = Status.PRECONDITION_FAILED;
  private static final  String TRANSLATABLE_MSG = ErrorConstants.ERROR_DATA_VERSION_MISMATCH;
  private static final long serialVersionUID = 1L;

  /**
   * {0} takes the client version and {1} the server version, for example "3" and "5".
   */
  public DataVersionMismatchException(String clientVersion, String serverVersion) {
    super(ErrorConstants.DEFAULT_TYPE, status, MessageFormat.format(TRANSLATABLE_MSG, clientVersion, serverVersion));
  }
}

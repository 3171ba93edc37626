package com.hcl.products.onetest.gateway.web.api.model.licensing.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.net.URI;

import org.zalando.problem.Status;

/**
 * Exception thrown when we try to allocate Licenses and there are insufficient tokens available to cover the number we
 * want
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsufficientLicenses extends LicensingError implements OTSProblem {
  /**
   * Named TYPE, so it does not hide LicensingError.DEFAULT_TYPE. Both hold the same URI, which
   * becomes the instance URI.
   */
  public static final URI TYPE = URI.create("about:license");
  public static final Status DEFAULT_STATUS = Status.PAYMENT_REQUIRED;
  public static final String DEFAULT_TITLE = "Insufficient Licenses";
  public static final String DEFAULT_DETAIL = "There are not enough licenses available to satisfy the request";

  private static final long serialVersionUID = 1L;

  /**
   * Fixed title, detail, instance and status, with the message set to DEFAULT_TITLE.
   */
  public InsufficientLicenses() {
    super(DEFAULT_TITLE, DEFAULT_DETAIL, TYPE, DEFAULT_STATUS);
  }

}

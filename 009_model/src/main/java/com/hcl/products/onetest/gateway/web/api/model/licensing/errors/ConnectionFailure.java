/*
 * Signals that the license server could not be reached. It is a checked exception that also serves
 * as an OTSProblem, with a fixed title, detail and URI and a 402 Payment Required status. The
 * configuration passed in is kept and returned by getConfig.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseConfiguration;

import java.net.URI;

import org.zalando.problem.Status;

/**
 * Exception thrown when we cannot connect to the license server
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionFailure extends LicensingError implements OTSProblem {
  public static final URI DEFAULT_TYPE = URI.create("about:license-connection-failure");
  public static final Status DEFAULT_STATUS = Status.PAYMENT_REQUIRED;
  public static final String DEFAULT_TITLE = "License Server Unreachable";
  public static final String DEFAULT_DETAIL = "A connection to the license server could not be established";

  private static final long serialVersionUID = 1L;

  /**
   * Transient, so Java serialization drops it and a deserialized instance returns null from
   * getConfig.
   */
  private final transient LicenseConfiguration config;

  public ConnectionFailure(final LicenseConfiguration config) {
    // The URI fills the base class's instance slot, so getInstance returns
    // about:license-connection-failure.
    super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS);
    this.config = config;
  }

  public LicenseConfiguration getConfig() {
    return this.config;
  }
}

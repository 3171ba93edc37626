/*
 * Signals that licensing has not been configured yet, with a fixed title, detail, about:license
 * URI and a 501 Not Implemented status. It can optionally carry the configuration found
 * incomplete, which getConfig returns.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseConfiguration;

import java.net.URI;

import org.zalando.problem.Status;

/**
 * Exception thrown when the user tries to allocate licenses but they haven't completed the licence configuration
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotConfigured extends LicensingError implements OTSProblem {
  public static final URI DEFAULT_TYPE = URI.create("about:license");
  public static final Status DEFAULT_STATUS = Status.NOT_IMPLEMENTED;
  public static final String DEFAULT_TITLE = "Licensing Not Configured";
  public static final String DEFAULT_DETAIL =
      "Licensing must be configured before this operation can be performed";

  private static final long serialVersionUID = 1L;
  /**
   * Null when the no-argument constructor was used, and transient, so Java serialization also
   * leaves it null.
   */
  private final transient LicenseConfiguration config;

  public NotConfigured() {
    super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS);
    // A final field must be assigned in every constructor, hence the explicit null.
    this.config = null;
  }

  public NotConfigured(final LicenseConfiguration config) {
    super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS);
    this.config = config;
  }

  public LicenseConfiguration getConfig() {
    return this.config;
  }
}

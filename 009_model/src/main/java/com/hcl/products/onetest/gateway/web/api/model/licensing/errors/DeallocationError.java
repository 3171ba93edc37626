/*
 * Reports that licenses could not be released because they are still in use. It carries a fixed
 * 409 Conflict status, title and detail, and adds no state of its own.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.net.URI;

import org.zalando.problem.Status;

/**
 * Exception thrown when we fail to de-allocate a license because it's currently being used
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeallocationError extends LicensingError implements OTSProblem {
  public static final URI DEFAULT_TYPE = URI.create("about:license");
  public static final Status DEFAULT_STATUS = Status.CONFLICT;
  public static final String DEFAULT_TITLE = "Deallocation Error";
  public static final String DEFAULT_DETAIL = "Cannot deallocate licenses that are currently in use";

  private static final long serialVersionUID = 1L;

  public DeallocationError() {
    // Every instance carries identical problem fields, and the about:license URI is what
    // getInstance returns.
    super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS);
  }
}

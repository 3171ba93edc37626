/*
 * Base checked exception for licensing failures that is also an OTSProblem, so one object can be
 * thrown and read as a problem description. Its four problem fields are final, set once at
 * construction and exposed through getters. The annotated constructor lets Jackson rebuild an
 * instance from JSON and ignore unknown properties.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.onetest.common.error.OTSProblemExtensions;

import java.net.URI;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicensingError extends Exception implements OTSProblem {
  public static final URI DEFAULT_TYPE = URI.create("about:license");
  public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
  public static final String DEFAULT_TITLE = "Licensing Error";
  public static final String DEFAULT_DETAIL =
      "An unexpected licensing error was encountered and the operation failed";

  private static final long serialVersionUID = 1L;

  private final String title;
  private final String detail;
  private final URI instance;
  private final Status status;

  /**
   * Every subclass shown calls this with its own constants; the third argument becomes the value
   * of getInstance.
   */
  public LicensingError(@JsonProperty("title") final String title, @JsonProperty("detail") final String detail,
      @JsonProperty("instance") final URI instance, @JsonProperty("status") final Status status) {

    // The title doubles as the exception message.
    super(title);
    this.title = title;
    this.detail = detail;
    this.instance = instance;
    this.status = status;
  }

  /**
   * The other fields come from the defaults: title Licensing Error, instance about:license and
   * status 500.
   */
  public LicensingError(final String detail) {
    this.title = DEFAULT_TITLE;
    this.detail = detail;
    this.instance = DEFAULT_TYPE;
    this.status = DEFAULT_STATUS;
  }

  @Override
  public Status getStatus() {
    return this.status;
  }

  @Override
  public OTSProblemExtensions extensions() {
    // No extension data is attached; callers get null.
    return null;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDetail() {
    return detail;
  }

  @Override
  public URI getInstance() {
    return instance;
  }
}

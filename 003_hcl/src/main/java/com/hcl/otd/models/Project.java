package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A project of the data fabrication service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Project {
  /**
   * Null when the JSON has no name.
   */
  @JsonProperty("name")
  private String name = null;

  public String getName() {
    return name;
  }

}

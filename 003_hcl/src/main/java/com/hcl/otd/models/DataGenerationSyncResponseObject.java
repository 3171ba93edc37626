package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a synchronous data generation: where the generated data can be downloaded from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataGenerationSyncResponseObject {
  /**
   * Null when the answer has no data_location.
   */
  @JsonProperty("data_location")
  private String dataLocation = null;

  public String getDataLocation() {
    return dataLocation;
  }

}

/*
 * Only each entry's id is read from JSON; other keys are dropped, and a missing id stays null.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entry of a schema list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaCollectionObject {
  @JsonProperty("id")
  private String id = null;

  public String getId() {
    return id;
  }

}

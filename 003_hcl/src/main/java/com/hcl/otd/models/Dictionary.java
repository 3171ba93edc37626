/*
 * Jackson reads only the dictionary's name and drops other properties; the name stays null when
 * the key is absent.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The dictionary a schema belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dictionary {
  @JsonProperty("name")
  private String name = null;

  public String getName() {
    return name;
  }

}

/*
 * Jackson reads the resources array into entries and ignores other keys; without that key,
 * getResources returns the empty list.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas of a project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaCollection {
  @JsonProperty("resources")
  private List<SchemaCollectionObject> resources = new ArrayList<>();

  public List<SchemaCollectionObject> getResources() {
    return resources;
  }

}

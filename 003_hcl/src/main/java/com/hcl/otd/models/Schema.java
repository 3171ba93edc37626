/*
 * Jackson fills these fields from a schema's JSON and ignores unknown keys; the scalar fields stay
 * null when their key is absent.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema of the data fabrication service with its structures, as read with include=full.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schema {
  @JsonProperty("id")
  private String id = null;

  @JsonProperty("name")
  private String name = null;

  @JsonProperty("href")
  private String href = null;

  @JsonProperty("path")
  private String path = null;

  @JsonProperty("dictionary")
  private Dictionary dictionary = null;

  /**
   * Starts as an empty list, so a reply without structures yields an empty list, not null; the
   * getter hands out this same list, not a copy.
   */
  @JsonProperty("structures")
  private List<Structure> structures = new ArrayList<>();

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getHref() {
    return href;
  }

  public String getPath() {
    return path;
  }

  public Dictionary getDictionary() {
    return dictionary;
  }

  public List<Structure> getStructures() {
    return structures;
  }

}

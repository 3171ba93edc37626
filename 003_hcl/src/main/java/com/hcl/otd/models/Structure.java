package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of a schema; a group type lists its components. Its type class (type_class) and the
 * TypeClassEnum of the schema model are those of a group component, which it extends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Structure extends GroupComponent {
  @JsonProperty("type_name")
  private String typeName = null;

  /**
   * An empty list when the JSON has no components; only a group type lists components.
   */
  @JsonProperty("components")
  private List<GroupComponent> components = new ArrayList<>();

  public String getTypeName() {
    return typeName;
  }

  public List<GroupComponent> getComponents() {
    return components;
  }
}

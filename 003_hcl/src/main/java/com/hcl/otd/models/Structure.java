package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of a schema; a group type lists its components.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Structure {
  @JsonProperty("type_name")
  private String typeName = null;

  @JsonProperty("type_class")
  private TypeClassEnum typeClass = null;

  @JsonProperty("components")
  private List<GroupComponent> components = new ArrayList<>();

  /**
   * The type classes of the schema model, the same as those of a group component.
   */
  public enum TypeClassEnum {
    CATEGORY("category"),

    ITEM("item"),

    ITEM_PARTITIONED("item_partitioned"),

    ITEM_SYNTAX("item_syntax"),

    GROUP_SEQUENCE("group_sequence"),

    GROUP_UNORDERED("group_unordered"),

    GROUP_CHOICE("group_choice"),

    GROUP_PARTITIONED("group_partitioned");

    private String value;

    TypeClassEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static TypeClassEnum fromValue(String text) {
      for (TypeClassEnum b : TypeClassEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public TypeClassEnum getTypeClass() {
    return typeClass;
  }

  public void setTypeClass(TypeClassEnum typeClass) {
    this.typeClass = typeClass;
  }

  public List<GroupComponent> getComponents() {
    return components;
  }

  public void setComponents(List<GroupComponent> components) {
    this.components = components;
  }
}

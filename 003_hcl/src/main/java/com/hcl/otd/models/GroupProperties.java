/*
 * Holds the JSON-mapped properties of a group: its subclass type, flags, floating-component
 * reference, nested format and a list of excluded characters. Jackson fills the fields through the
 * @JsonProperty names, and unknown keys in the input are skipped because of ignoreUnknown. Each
 * field has a fluent method that returns this for chaining, such as new
 * GroupProperties().partitioned(true).ignoreCase(false), and a plain setter. equals, hashCode and
 * toString all cover the same nine fields, so equal objects hash alike and print alike.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Group Properties
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class GroupProperties {

  /**
   * Maps each constant to the lowercase string used in JSON, so SEQUENCE is written and read as
   * "sequence".
   */
  public enum SubclassTypeEnum {
    SEQUENCE("sequence"),

    CHOICE("choice"),

    UNORDERED("unordered");

    /**
     * Set once by the constructor from a non-null literal, so String.valueOf below never produces
     * "null" for a constant.
     */
    private String value;

    SubclassTypeEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Scans the constants in declaration order and matches with case-sensitive equals, so
     * "Unordered" or a null text finds no match.
     */
    @JsonCreator
    public static SubclassTypeEnum fromValue(String text) {
      for (SubclassTypeEnum b : SubclassTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // An unmatched text gives null instead of an exception, so callers must handle a null
      // subclass type.
      return null;
    }
  }

  /**
   * Every field except the exclude list starts as null, meaning "not given", and stays null unless
   * the JSON or a caller sets it.
   */
  @JsonProperty("subclass_type")
  private SubclassTypeEnum subclassType = null;

  @JsonProperty("partitioned")
  private Boolean partitioned = null;

  @JsonProperty("floating_component")
  private String floatingComponent = null;

  @JsonProperty("floating_component_id")
  private Integer floatingComponentId = null;

  @JsonProperty("format")
  private GroupFormatProperties format = null;

  @JsonProperty("ignore_case")
  private Boolean ignoreCase = null;

  @JsonProperty("ec_release_flag")
  private Boolean ecReleaseFlag = null;

  @JsonProperty("has_ecs")
  private Boolean hasEcs = null;

  /**
   * Starts as an empty list so addExcludeCharacterListItem can append without a prior set; after
   * deserialization it holds whatever list Jackson supplies.
   */
  @JsonProperty("exclude_character_list")
  private List<ECItem> excludeCharacterList = new ArrayList<>();

  public GroupProperties subclassType(SubclassTypeEnum subclassType) {
    this.subclassType = subclassType;
    return this;
  }

  /**
   * Get subclassType
   * @return subclassType
   **/
  @JsonProperty("subclass_type")
  public SubclassTypeEnum getSubclassType() {
    return subclassType;
  }

  public void setSubclassType(SubclassTypeEnum subclassType) {
    this.subclassType = subclassType;
  }

  public GroupProperties partitioned(Boolean partitioned) {
    this.partitioned = partitioned;
    return this;
  }

  @JsonProperty("partitioned")
  public Boolean getPartitioned() {
    return partitioned;
  }

  public void setPartitioned(Boolean partitioned) {
    this.partitioned = partitioned;
  }

  public GroupProperties floatingComponent(String floatingComponent) {
    this.floatingComponent = floatingComponent;
    return this;
  }

  /**
   * The name of a item/group in the parent hierarchy that is \"floating.\"
   * @return floatingComponent
   **/
  @JsonProperty("floating_component")
  public String getFloatingComponent() {
    return floatingComponent;
  }

  public void setFloatingComponent(String floatingComponent) {
    this.floatingComponent = floatingComponent;
  }

  public GroupProperties floatingComponentId(Integer floatingComponentId) {
    this.floatingComponentId = floatingComponentId;
    return this;
  }

  /**
   * The Id of a item/group in the parent hierarchy that is \"floating.\"
   * @return floatingComponentId
   **/
  @JsonProperty("floating_component_id")
  public Integer getFloatingComponentId() {
    return floatingComponentId;
  }

  public void setFloatingComponentId(Integer floatingComponentId) {
    this.floatingComponentId = floatingComponentId;
  }

  public GroupProperties format(GroupFormatProperties format) {
    this.format = format;
    return this;
  }

  /**
   * Get format
   * @return format
   **/
  @JsonProperty("format")
  public GroupFormatProperties getFormat() {
    return format;
  }

  public void setFormat(GroupFormatProperties format) {
    this.format = format;
  }

  public GroupProperties ignoreCase(Boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
    return this;
  }

  /**
   * Denotes if the data of a group should ignore character case when being processed.
   * @return ignoreCase
   **/
  @JsonProperty("ignore_case")
  public Boolean getIgnoreCase() {
    return ignoreCase;
  }

  public void setIgnoreCase(Boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public GroupProperties ecReleaseFlag(Boolean ecReleaseFlag) {
    this.ecReleaseFlag = ecReleaseFlag;
    return this;
  }

  @JsonProperty("ec_release_flag")
  public Boolean getEcReleaseFlag() {
    return ecReleaseFlag;
  }

  public void setEcReleaseFlag(Boolean ecReleaseFlag) {
    this.ecReleaseFlag = ecReleaseFlag;
  }

  public GroupProperties hasEcs(Boolean hasEcs) {
    this.hasEcs = hasEcs;
    return this;
  }

  @JsonProperty("has_ecs")
  public Boolean getHasEcs() {
    return hasEcs;
  }

  public void setHasEcs(Boolean hasEcs) {
    this.hasEcs = hasEcs;
  }

  /**
   * Stores the given list reference itself, so later adds go into the caller's list, and a null
   * here makes addExcludeCharacterListItem throw NullPointerException.
   */
  public GroupProperties excludeCharacterList(List<ECItem> excludeCharacterList) {
    this.excludeCharacterList = excludeCharacterList;
    return this;
  }

  /**
   * Requires a non-null list; it appends and returns this, so several items can be chained in one
   * expression.
   */
  public GroupProperties addExcludeCharacterListItem(ECItem excludeCharacterListItem) {
    this.excludeCharacterList.add(excludeCharacterListItem);
    return this;
  }

  @JsonProperty("exclude_character_list")
  public List<ECItem> getExcludeCharacterList() {
    return excludeCharacterList;
  }

  public void setExcludeCharacterList(List<ECItem> excludeCharacterList) {
    this.excludeCharacterList = excludeCharacterList;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so a subclass instance is never equal to a plain
    // GroupProperties even with matching fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GroupProperties groupProperties = (GroupProperties) o;
    // Objects.equals treats two nulls as equal, so two fresh instances compare equal, and the list
    // is compared element by element in order.
    return Objects.equals(this.subclassType, groupProperties.subclassType) &&
        Objects.equals(this.partitioned, groupProperties.partitioned) &&
        Objects.equals(this.floatingComponent, groupProperties.floatingComponent) &&
        Objects.equals(this.floatingComponentId, groupProperties.floatingComponentId) &&
        Objects.equals(this.format, groupProperties.format) &&
        Objects.equals(this.ignoreCase, groupProperties.ignoreCase) &&
        Objects.equals(this.ecReleaseFlag, groupProperties.ecReleaseFlag) &&
        Objects.equals(this.hasEcs, groupProperties.hasEcs) &&
        Objects.equals(this.excludeCharacterList, groupProperties.excludeCharacterList);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so objects that are equal under equals always
    // share a hash code.
    return Objects.hash(subclassType, partitioned, floatingComponent, floatingComponentId, format, ignoreCase, ecReleaseFlag, hasEcs, excludeCharacterList);
  }


  /**
   * Builds a multi-line dump with one "name: value" line per field, and nested values are indented
   * through toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupProperties {\n");

    // The enum prints through its own toString, so a SEQUENCE value appears as "sequence".
    sb.append("    subclassType: ").append(toIndentedString(subclassType)).append("\n");
    sb.append("    partitioned: ").append(toIndentedString(partitioned)).append("\n");
    sb.append("    floatingComponent: ").append(toIndentedString(floatingComponent)).append("\n");
    sb.append("    floatingComponentId: ").append(toIndentedString(floatingComponentId)).append("\n");
    sb.append("    format: ").append(toIndentedString(format)).append("\n");
    sb.append("    ignoreCase: ").append(toIndentedString(ignoreCase)).append("\n");
    sb.append("    ecReleaseFlag: ").append(toIndentedString(ecReleaseFlag)).append("\n");
    sb.append("    hasEcs: ").append(toIndentedString(hasEcs)).append("\n");
    sb.append("    excludeCharacterList: ").append(toIndentedString(excludeCharacterList)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null rather than throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline, so a nested "class X {\n    a: 1\n}" becomes "class X
    // {\n        a: 1\n    }" and sits one level deeper under its field name.
    return o.toString().replace("\n", "\n    ");
  }
}

package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * the properties of the restriction
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class RestrictionProperties {
  /**
   * Gets or Sets typeOfRestriction
   */
  public enum TypeOfRestrictionEnum {
    /**
     * The JSON form is the lowercase string in brackets, not the constant name. VALUE is written
     * and read as "value".
     */
    VALUE("value"),
    
    RANGE("range"),
    
    CHARACTER("character");

    private String value;

    TypeOfRestrictionEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this when reading type_of_restriction. The match is exact and case-sensitive,
     * so "Range" does not match.
     */
    @JsonCreator
    public static TypeOfRestrictionEnum fromValue(String text) {
      for (TypeOfRestrictionEnum b : TypeOfRestrictionEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // Any string that does not match, including null, gives null instead of an error, so the
      // field stays unset. Callers must handle a null type.
      return null;
    }
  }

  /**
   * Null until it is set or read from JSON. It also stays null when the JSON holds a string that
   * fromValue does not recognise.
   */
  @JsonProperty("type_of_restriction")
  private TypeOfRestrictionEnum typeOfRestriction = null;

  /**
   * used for textual restriction to ignore case in a string in the comparisson
   */
  @JsonProperty("ignore_case")
  private Boolean ignoreCase = null;

  /**
   * set to true if the restriction is an exclude
   */
  @JsonProperty("is_exclude")
  private Boolean isExclude = null;

  /**
   * set to true if the range that has been excluded has a special release value
   */
  @JsonProperty("has_release")
  private Boolean hasRelease = null;

  /**
   * name of the release item if has_release is set to true
   */
  @JsonProperty("release_item_name")
  private String releaseItemName = null;

  /**
   * Chained form of setTypeOfRestriction. Passing null clears the type.
   */
  public RestrictionProperties typeOfRestriction(TypeOfRestrictionEnum typeOfRestriction) {
    this.typeOfRestriction = typeOfRestriction;
    return this;
  }

  /**
   * Get typeOfRestriction
   * @return typeOfRestriction
  **/
  @JsonProperty("type_of_restriction")
  public TypeOfRestrictionEnum getTypeOfRestriction() {
    return typeOfRestriction;
  }

  public void setTypeOfRestriction(TypeOfRestrictionEnum typeOfRestriction) {
    this.typeOfRestriction = typeOfRestriction;
  }

  public RestrictionProperties ignoreCase(Boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
    return this;
  }

  /**
   * used for textual restriction to ignore case in a string in the comparisson
   * @return ignoreCase
  **/
  @JsonProperty("ignore_case")
  public Boolean getIgnoreCase() {
    return ignoreCase;
  }

  public void setIgnoreCase(Boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  /**
   * Boolean wrappers keep null, false and true apart. An absent is_exclude reads as null, not
   * false.
   */
  public RestrictionProperties isExclude(Boolean isExclude) {
    this.isExclude = isExclude;
    return this;
  }

  /**
   * set to true if the restriction is an exclude
   * @return isExclude
  **/
  @JsonProperty("is_exclude")
  public Boolean getIsExclude() {
    return isExclude;
  }

  public void setIsExclude(Boolean isExclude) {
    this.isExclude = isExclude;
  }

  public RestrictionProperties hasRelease(Boolean hasRelease) {
    this.hasRelease = hasRelease;
    return this;
  }

  /**
   * set to true if the range that has been excluded has a special release value
   * @return hasRelease
  **/
  @JsonProperty("has_release")
  public Boolean getHasRelease() {
    return hasRelease;
  }

  public void setHasRelease(Boolean hasRelease) {
    this.hasRelease = hasRelease;
  }

  /**
   * Stored on its own with no link to hasRelease. Nothing here requires it to be set when
   * hasRelease is true.
   */
  public RestrictionProperties releaseItemName(String releaseItemName) {
    this.releaseItemName = releaseItemName;
    return this;
  }

  /**
   * name of the release item if has_release is set to true
   * @return releaseItemName
  **/
  @JsonProperty("release_item_name")
  public String getReleaseItemName() {
    return releaseItemName;
  }

  public void setReleaseItemName(String releaseItemName) {
    this.releaseItemName = releaseItemName;
  }


  /**
   * Equal only when all five fields match, with nulls counting as equal. Subclasses never compare
   * equal, because of the getClass check.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RestrictionProperties restrictionProperties = (RestrictionProperties) o;
    return Objects.equals(this.typeOfRestriction, restrictionProperties.typeOfRestriction) &&
        Objects.equals(this.ignoreCase, restrictionProperties.ignoreCase) &&
        Objects.equals(this.isExclude, restrictionProperties.isExclude) &&
        Objects.equals(this.hasRelease, restrictionProperties.hasRelease) &&
        Objects.equals(this.releaseItemName, restrictionProperties.releaseItemName);
  }

  /**
   * Hashes the same five fields that equals compares, keeping the two consistent when these
   * objects are used as keys or in sets.
   */
  @Override
  public int hashCode() {
    return Objects.hash(typeOfRestriction, ignoreCase, isExclude, hasRelease, releaseItemName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RestrictionProperties {\n");
    
    sb.append("    typeOfRestriction: ").append(toIndentedString(typeOfRestriction)).append("\n");
    sb.append("    ignoreCase: ").append(toIndentedString(ignoreCase)).append("\n");
    sb.append("    isExclude: ").append(toIndentedString(isExclude)).append("\n");
    sb.append("    hasRelease: ").append(toIndentedString(hasRelease)).append("\n");
    sb.append("    releaseItemName: ").append(toIndentedString(releaseItemName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as null, so toString never fails on an unset field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

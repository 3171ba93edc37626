package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * metadata for restriction
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class Restriction {
  /**
   * description of the restriction
   */
  @JsonProperty("description")
  private String description = null;

  /**
   * charcater that is to be excluded for an include_after
   */
  @JsonProperty("exclude_character")
  private String excludeCharacter = null;

  /**
   * character that can come after a character in the enumeration
   */
  @JsonProperty("include_after")
  private String includeAfter = null;

  /**
   * character that can come after a string of character in the enumeration
   */
  @JsonProperty("include_first")
  private String includeFirst = null;

  /**
   * string that can come before a string of characters in the enumeration
   */
  @JsonProperty("reference_string")
  private String referenceString = null;

  /**
   * the maximum range value for a range type restriction
   */
  @JsonProperty("max_value")
  private String maxValue = null;

  /**
   * teh minimum range value for a range type restriction
   */
  @JsonProperty("min_value")
  private String minValue = null;

  /**
   * used in range type restrictions, set to true if the high value is to be excluded from the range
   */
  @JsonProperty("exclude_high")
  private Boolean excludeHigh = null;

  /**
   * used in range type restrictions set to true if the low value is to be excluded from the range
   */
  @JsonProperty("exclude_low")
  private Boolean excludeLow = null;

  /**
   * used in range type restriction, the value of the restriction
   */
  @JsonProperty("value")
  private String value = null;

  /**
   * Fluent setter that returns this so calls can be chained, for example new
   * Restriction().minValue("1").maxValue("9"). Unlike setDescription, it is not the form Jackson
   * uses when reading JSON.
   */
  public Restriction description(String description) {
    this.description = description;
    return this;
  }

  /**
   * description of the restriction
   * @return description
  **/
  @JsonProperty("description")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Chained form of setExcludeCharacter. The value is stored as given, and null clears it.
   */
  public Restriction excludeCharacter(String excludeCharacter) {
    this.excludeCharacter = excludeCharacter;
    return this;
  }

  /**
   * charcater that is to be excluded for an include_after
   * @return excludeCharacter
  **/
  @JsonProperty("exclude_character")
  public String getExcludeCharacter() {
    return excludeCharacter;
  }

  public void setExcludeCharacter(String excludeCharacter) {
    this.excludeCharacter = excludeCharacter;
  }

  public Restriction includeAfter(String includeAfter) {
    this.includeAfter = includeAfter;
    return this;
  }

  /**
   * character that can come after a character in the enumeration
   * @return includeAfter
  **/
  @JsonProperty("include_after")
  public String getIncludeAfter() {
    return includeAfter;
  }

  public void setIncludeAfter(String includeAfter) {
    this.includeAfter = includeAfter;
  }

  public Restriction includeFirst(String includeFirst) {
    this.includeFirst = includeFirst;
    return this;
  }

  /**
   * character that can come after a string of character in the enumeration
   * @return includeFirst
  **/
  @JsonProperty("include_first")
  public String getIncludeFirst() {
    return includeFirst;
  }

  public void setIncludeFirst(String includeFirst) {
    this.includeFirst = includeFirst;
  }

  public Restriction referenceString(String referenceString) {
    this.referenceString = referenceString;
    return this;
  }

  /**
   * string that can come before a string of characters in the enumeration
   * @return referenceString
  **/
  @JsonProperty("reference_string")
  public String getReferenceString() {
    return referenceString;
  }

  public void setReferenceString(String referenceString) {
    this.referenceString = referenceString;
  }

  /**
   * Range bounds are kept as strings, so no numeric check or ordering is done here. A minValue
   * greater than maxValue is accepted as is, and any comparison is left to the code that reads
   * them.
   */
  public Restriction maxValue(String maxValue) {
    this.maxValue = maxValue;
    return this;
  }

  /**
   * the maximum range value for a range type restriction
   * @return maxValue
  **/
  @JsonProperty("max_value")
  public String getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(String maxValue) {
    this.maxValue = maxValue;
  }

  public Restriction minValue(String minValue) {
    this.minValue = minValue;
    return this;
  }

  /**
   * teh minimum range value for a range type restriction
   * @return minValue
  **/
  @JsonProperty("min_value")
  public String getMinValue() {
    return minValue;
  }

  public void setMinValue(String minValue) {
    this.minValue = minValue;
  }

  /**
   * Boolean rather than boolean, so an absent exclude_high stays null. Callers must tell null
   * apart from false and must not unbox it blindly.
   */
  public Restriction excludeHigh(Boolean excludeHigh) {
    this.excludeHigh = excludeHigh;
    return this;
  }

  /**
   * used in range type restrictions, set to true if the high value is to be excluded from the range
   * @return excludeHigh
  **/
  @JsonProperty("exclude_high")
  public Boolean getExcludeHigh() {
    return excludeHigh;
  }

  public void setExcludeHigh(Boolean excludeHigh) {
    this.excludeHigh = excludeHigh;
  }

  public Restriction excludeLow(Boolean excludeLow) {
    this.excludeLow = excludeLow;
    return this;
  }

  /**
   * used in range type restrictions set to true if the low value is to be excluded from the range
   * @return excludeLow
  **/
  @JsonProperty("exclude_low")
  public Boolean getExcludeLow() {
    return excludeLow;
  }

  public void setExcludeLow(Boolean excludeLow) {
    this.excludeLow = excludeLow;
  }

  public Restriction value(String value) {
    this.value = value;
    return this;
  }

  /**
   * used in range type restriction, the value of the restriction
   * @return value
  **/
  @JsonProperty("value")
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }


  /**
   * Two restrictions are equal only when all ten fields match, with two nulls counting as equal.
   * If a field is added, it must go here, in hashCode and in toString, or equal objects could hash
   * differently.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass is used instead of instanceof, so an instance of a subclass is never equal to a
    // plain Restriction. This keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Restriction restriction = (Restriction) o;
    return Objects.equals(this.description, restriction.description) &&
        Objects.equals(this.excludeCharacter, restriction.excludeCharacter) &&
        Objects.equals(this.includeAfter, restriction.includeAfter) &&
        Objects.equals(this.includeFirst, restriction.includeFirst) &&
        Objects.equals(this.referenceString, restriction.referenceString) &&
        Objects.equals(this.maxValue, restriction.maxValue) &&
        Objects.equals(this.minValue, restriction.minValue) &&
        Objects.equals(this.excludeHigh, restriction.excludeHigh) &&
        Objects.equals(this.excludeLow, restriction.excludeLow) &&
        Objects.equals(this.value, restriction.value);
  }

  /**
   * Uses the same ten fields in the same set as equals, so equal objects always give the same
   * hash. Field order only changes the hash value, not whether it stays consistent.
   */
  @Override
  public int hashCode() {
    return Objects.hash(description, excludeCharacter, includeAfter, includeFirst, referenceString, maxValue, minValue, excludeHigh, excludeLow, value);
  }


  /**
   * Output used for logging only. Each field goes on its own line, indented four spaces, and
   * nested multi-line values are indented further by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Restriction {\n");
    
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    excludeCharacter: ").append(toIndentedString(excludeCharacter)).append("\n");
    sb.append("    includeAfter: ").append(toIndentedString(includeAfter)).append("\n");
    sb.append("    includeFirst: ").append(toIndentedString(includeFirst)).append("\n");
    sb.append("    referenceString: ").append(toIndentedString(referenceString)).append("\n");
    sb.append("    maxValue: ").append(toIndentedString(maxValue)).append("\n");
    sb.append("    minValue: ").append(toIndentedString(minValue)).append("\n");
    sb.append("    excludeHigh: ").append(toIndentedString(excludeHigh)).append("\n");
    sb.append("    excludeLow: ").append(toIndentedString(excludeLow)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of throwing, since most fields default to null.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so a nested object's lines stay under its field. For
    // example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}

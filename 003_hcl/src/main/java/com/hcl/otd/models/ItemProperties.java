/*
 * Holds the JSON-mapped properties of an item: its subclass type, how stored data is read
 * (character or binary), an implied default, and optional nested objects for restrictions,
 * language and each subclass. Jackson binds the fields by their snake_case @JsonProperty names and
 * skips unknown keys. The fields can be set by chaining fluent methods that return this, or by
 * plain setters. Nothing in the class links subclassType to which of the four subclass property
 * objects is filled, so any combination of them may be set at once. equals, hashCode and toString
 * all use the same nine fields.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Item Properties
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class ItemProperties {

  /**
   * Each constant carries the lowercase string that appears in JSON, for example DATETIME as
   * "datetime".
   */
  public enum SubclassTypeEnum {
    TEXT("text"),

    NUMBER("number"),

    DATETIME("datetime"),

    SYNTAX("syntax");

    /**
     * Set only by the constructor from a literal and never changed afterwards.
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
     * Returns the first constant whose wire string equals the text exactly, so "TEXT" or " text"
     * does not match.
     */
    @JsonCreator
    public static SubclassTypeEnum fromValue(String text) {
      for (SubclassTypeEnum b : SubclassTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // Any unmatched or null input falls through to null and raises no error.
      return null;
    }
  }

  /**
   * All fields start as null, so an object built with no arguments has every property unset until
   * JSON or a caller fills it.
   */
  @JsonProperty("subclass_type")
  private SubclassTypeEnum subclassType = null;

  @JsonProperty("restriction_props")
  private RestrictionProperties restrictionProps = null;

  @JsonProperty("language")
  private Language language = null;

  /**
   * Declared among the fields, but as a static nested enum its position changes nothing, and it
   * follows the same string-mapping pattern as SubclassTypeEnum.
   */
  public enum InterpretAsEnum {
    /**
     * Serialized as "character"; deserializing "Character" yields null because the comparison is
     * case-sensitive.
     */
    CHARACTER("character"),

    BINARY("binary");

    private String value;

    InterpretAsEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static InterpretAsEnum fromValue(String text) {
      // Loops over both constants and returns the one whose value equals the text.
      for (InterpretAsEnum b : InterpretAsEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // Unrecognised text yields null, so getInterpretAs can return null even after a value was
      // given in the JSON.
      return null;
    }
  }

  @JsonProperty("interpret_as")
  private InterpretAsEnum interpretAs = null;

  /**
   * Kept as a raw string with no parsing or type check against the subclass type.
   */
  @JsonProperty("implied_default")
  private String impliedDefault = null;

  /**
   * One of four subclass-specific property objects; the class does not enforce that only the one
   * matching subclassType is present.
   */
  @JsonProperty("number_props")
  private NumberProperties numberProps = null;

  @JsonProperty("text_props")
  private TextProperties textProps = null;

  @JsonProperty("syntax_props")
  private SyntaxProperties syntaxProps = null;

  @JsonProperty("date_props")
  private DateTimeProperties dateProps = null;

  /**
   * Each fluent method assigns and then returns this, so a call such as new
   * ItemProperties().subclassType(SubclassTypeEnum.NUMBER).numberProps(p) builds an object in one
   * expression.
   */
  public ItemProperties subclassType(SubclassTypeEnum subclassType) {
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

  public ItemProperties restrictionProps(RestrictionProperties restrictionProps) {
    this.restrictionProps = restrictionProps;
    return this;
  }

  /**
   * Get restrictionProps
   * @return restrictionProps
   **/
  @JsonProperty("restriction_props")
  public RestrictionProperties getRestrictionProps() {
    return restrictionProps;
  }

  public void setRestrictionProps(RestrictionProperties restrictionProps) {
    this.restrictionProps = restrictionProps;
  }

  public ItemProperties language(Language language) {
    this.language = language;
    return this;
  }

  /**
   * Get language
   * @return language
   **/
  @JsonProperty("language")
  public Language getLanguage() {
    return language;
  }

  public void setLanguage(Language language) {
    this.language = language;
  }

  public ItemProperties interpretAs(InterpretAsEnum interpretAs) {
    this.interpretAs = interpretAs;
    return this;
  }

  /**
   * The stored data type of the item, i.e. character or binary.
   * @return interpretAs
   **/
  @JsonProperty("interpret_as")
  public InterpretAsEnum getInterpretAs() {
    return interpretAs;
  }

  public void setInterpretAs(InterpretAsEnum interpretAs) {
    this.interpretAs = interpretAs;
  }

  public ItemProperties impliedDefault(String impliedDefault) {
    this.impliedDefault = impliedDefault;
    return this;
  }

  /**
   * Get impliedDefault
   * @return impliedDefault
   **/
  @JsonProperty("implied_default")
  public String getImpliedDefault() {
    return impliedDefault;
  }

  public void setImpliedDefault(String impliedDefault) {
    this.impliedDefault = impliedDefault;
  }

  public ItemProperties numberProps(NumberProperties numberProps) {
    this.numberProps = numberProps;
    return this;
  }

  /**
   * Get numberProps
   * @return numberProps
   **/
  @JsonProperty("number_props")
  public NumberProperties getNumberProps() {
    return numberProps;
  }

  public void setNumberProps(NumberProperties numberProps) {
    this.numberProps = numberProps;
  }

  public ItemProperties textProps(TextProperties textProps) {
    this.textProps = textProps;
    return this;
  }

  /**
   * Get textProps
   * @return textProps
   **/
  @JsonProperty("text_props")
  public TextProperties getTextProps() {
    return textProps;
  }

  public void setTextProps(TextProperties textProps) {
    this.textProps = textProps;
  }

  public ItemProperties syntaxProps(SyntaxProperties syntaxProps) {
    this.syntaxProps = syntaxProps;
    return this;
  }

  /**
   * Get syntaxProps
   * @return syntaxProps
   **/
  @JsonProperty("syntax_props")
  public SyntaxProperties getSyntaxProps() {
    return syntaxProps;
  }

  public void setSyntaxProps(SyntaxProperties syntaxProps) {
    this.syntaxProps = syntaxProps;
  }

  public ItemProperties dateProps(DateTimeProperties dateProps) {
    this.dateProps = dateProps;
    return this;
  }

  /**
   * Get dateProps
   * @return dateProps
   **/
  @JsonProperty("date_props")
  public DateTimeProperties getDateProps() {
    return dateProps;
  }

  public void setDateProps(DateTimeProperties dateProps) {
    this.dateProps = dateProps;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the same runtime class, so instances of a subclass never compare equal to a base
    // instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ItemProperties itemProperties = (ItemProperties) o;
    // Compares field by field with null-safe Objects.equals, so two objects with every property
    // unset are equal.
    return Objects.equals(this.subclassType, itemProperties.subclassType) &&
        Objects.equals(this.restrictionProps, itemProperties.restrictionProps) &&
        Objects.equals(this.language, itemProperties.language) &&
        Objects.equals(this.interpretAs, itemProperties.interpretAs) &&
        Objects.equals(this.impliedDefault, itemProperties.impliedDefault) &&
        Objects.equals(this.numberProps, itemProperties.numberProps) &&
        Objects.equals(this.textProps, itemProperties.textProps) &&
        Objects.equals(this.syntaxProps, itemProperties.syntaxProps) &&
        Objects.equals(this.dateProps, itemProperties.dateProps);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals, which keeps hashCode consistent with equals
    // for use in hash-based collections.
    return Objects.hash(subclassType, restrictionProps, language, interpretAs, impliedDefault, numberProps, textProps,
        syntaxProps, dateProps);
  }


  /**
   * Prints one indented line per field in declaration order, with nested objects spread over
   * several lines by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ItemProperties {\n");

    sb.append("    subclassType: ").append(toIndentedString(subclassType)).append("\n");
    sb.append("    restrictionProps: ").append(toIndentedString(restrictionProps)).append("\n");
    sb.append("    language: ").append(toIndentedString(language)).append("\n");
    sb.append("    interpretAs: ").append(toIndentedString(interpretAs)).append("\n");
    sb.append("    impliedDefault: ").append(toIndentedString(impliedDefault)).append("\n");
    sb.append("    numberProps: ").append(toIndentedString(numberProps)).append("\n");
    sb.append("    textProps: ").append(toIndentedString(textProps)).append("\n");
    sb.append("    syntaxProps: ").append(toIndentedString(syntaxProps)).append("\n");
    sb.append("    dateProps: ").append(toIndentedString(dateProps)).append("\n");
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
    // Puts four spaces after each newline, so a nested object's lines stay under its field name,
    // for example "{\n    x: 1\n}" becomes "{\n        x: 1\n    }".
    return o.toString().replace("\n", "\n    ");
  }
}

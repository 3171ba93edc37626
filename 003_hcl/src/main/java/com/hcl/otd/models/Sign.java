package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * description of the sign format, only used when type is sign
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class Sign {
  /**
   * does the numeric item have a sign
   */
  @JsonProperty("has_sign")
  private Boolean hasSign = null;

  /**
   * sign character type, leading_neg, leading_pos, trailing_neg, trailing_pos, custom, unsigned and signed
   */
  public enum ValueEnum {
    /**
     * Each constant maps to a lowercase string, which is its JSON form. LEADING_NEG is written and
     * read as "leading_neg".
     */
    LEADING_NEG("leading_neg"),
    
    LEADING_POS("leading_pos"),
    
    TRAILING_NEG("trailing_neg"),
    
    TRAILING_POS("trailing_pos"),
    
    CUSTOM("custom"),
    
    UNSIGNED("unsigned"),
    
    SIGNED("signed");

    private String value;

    ValueEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson uses this to read value. Lookup is linear over seven constants and matches text
     * exactly, including case.
     */
    @JsonCreator
    public static ValueEnum fromValue(String text) {
      for (ValueEnum b : ValueEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // An unknown string or null gives null, so a JSON value outside the list leaves the field
      // null without throwing.
      return null;
    }
  }

  /**
   * Holds the sign type. This class does not check it against hasSign or the character fields, so
   * any mix can be set.
   */
  @JsonProperty("value")
  private ValueEnum value = null;

  /**
   * if the positive value then indicate the sign character
   */
  @JsonProperty("if_pos_leading")
  private String ifPosLeading = null;

  /**
   * if the positive trailing value then indicate the sign character
   */
  @JsonProperty("if_pos_trailing")
  private String ifPosTrailing = null;

  /**
   * if the positive value has an extra character on input
   */
  @JsonProperty("if_pos_req_on_input")
  private Boolean ifPosReqOnInput = null;

  /**
   * if the negative value then indicate the sign character
   */
  @JsonProperty("if_neg_leading")
  private String ifNegLeading = null;

  /**
   * if the negative trailing value then indicate the sign character
   */
  @JsonProperty("if_neg_trailing")
  private String ifNegTrailing = null;

  /**
   * if the negative trailing value has an extra character on input
   */
  @JsonProperty("if_neg_req_on_input")
  private Boolean ifNegReqOnInput = null;

  /**
   * if the 0 leading value then indicate the sign character
   */
  @JsonProperty("if0_leading")
  private String if0Leading = null;

  /**
   * if the 0 trailing value then indicate the sign character
   */
  @JsonProperty("if0_trailing")
  private String if0Trailing = null;

  /**
   *  if the zero trailing value has an extra character on input
   */
  @JsonProperty("if0_req_on_input")
  private Boolean if0ReqOnInput = null;

  /**
   * Chained form of setHasSign. Like the other Boolean fields, null means the flag was not given.
   */
  public Sign hasSign(Boolean hasSign) {
    this.hasSign = hasSign;
    return this;
  }

  /**
   * does the numeric item have a sign
   * @return hasSign
  **/
  @JsonProperty("has_sign")
  public Boolean getHasSign() {
    return hasSign;
  }

  public void setHasSign(Boolean hasSign) {
    this.hasSign = hasSign;
  }

  public Sign value(ValueEnum value) {
    this.value = value;
    return this;
  }

  /**
   * sign character type, leading_neg, leading_pos, trailing_neg, trailing_pos, custom, unsigned and signed
   * @return value
  **/
  @JsonProperty("value")
  public ValueEnum getValue() {
    return value;
  }

  public void setValue(ValueEnum value) {
    this.value = value;
  }

  /**
   * Sign characters are strings, so more than one character, an empty string or null are all
   * stored unchanged.
   */
  public Sign ifPosLeading(String ifPosLeading) {
    this.ifPosLeading = ifPosLeading;
    return this;
  }

  /**
   * if the positive value then indicate the sign character
   * @return ifPosLeading
  **/
  @JsonProperty("if_pos_leading")
  public String getIfPosLeading() {
    return ifPosLeading;
  }

  public void setIfPosLeading(String ifPosLeading) {
    this.ifPosLeading = ifPosLeading;
  }

  public Sign ifPosTrailing(String ifPosTrailing) {
    this.ifPosTrailing = ifPosTrailing;
    return this;
  }

  /**
   * if the positive trailing value then indicate the sign character
   * @return ifPosTrailing
  **/
  @JsonProperty("if_pos_trailing")
  public String getIfPosTrailing() {
    return ifPosTrailing;
  }

  public void setIfPosTrailing(String ifPosTrailing) {
    this.ifPosTrailing = ifPosTrailing;
  }

  /**
   * Stored as a Boolean wrapper. Null means not specified, which callers should not read as false
   * without checking.
   */
  public Sign ifPosReqOnInput(Boolean ifPosReqOnInput) {
    this.ifPosReqOnInput = ifPosReqOnInput;
    return this;
  }

  /**
   * if the positive value has an extra character on input
   * @return ifPosReqOnInput
  **/
  @JsonProperty("if_pos_req_on_input")
  public Boolean getIfPosReqOnInput() {
    return ifPosReqOnInput;
  }

  public void setIfPosReqOnInput(Boolean ifPosReqOnInput) {
    this.ifPosReqOnInput = ifPosReqOnInput;
  }

  public Sign ifNegLeading(String ifNegLeading) {
    this.ifNegLeading = ifNegLeading;
    return this;
  }

  /**
   * if the negative value then indicate the sign character
   * @return ifNegLeading
  **/
  @JsonProperty("if_neg_leading")
  public String getIfNegLeading() {
    return ifNegLeading;
  }

  public void setIfNegLeading(String ifNegLeading) {
    this.ifNegLeading = ifNegLeading;
  }

  public Sign ifNegTrailing(String ifNegTrailing) {
    this.ifNegTrailing = ifNegTrailing;
    return this;
  }

  /**
   * if the negative trailing value then indicate the sign character
   * @return ifNegTrailing
  **/
  @JsonProperty("if_neg_trailing")
  public String getIfNegTrailing() {
    return ifNegTrailing;
  }

  public void setIfNegTrailing(String ifNegTrailing) {
    this.ifNegTrailing = ifNegTrailing;
  }

  public Sign ifNegReqOnInput(Boolean ifNegReqOnInput) {
    this.ifNegReqOnInput = ifNegReqOnInput;
    return this;
  }

  /**
   * if the negative trailing value has an extra character on input
   * @return ifNegReqOnInput
  **/
  @JsonProperty("if_neg_req_on_input")
  public Boolean getIfNegReqOnInput() {
    return ifNegReqOnInput;
  }

  public void setIfNegReqOnInput(Boolean ifNegReqOnInput) {
    this.ifNegReqOnInput = ifNegReqOnInput;
  }

  /**
   * The 0 in the name refers to zero values, matching the JSON key if0_leading, which keeps the
   * digit.
   */
  public Sign if0Leading(String if0Leading) {
    this.if0Leading = if0Leading;
    return this;
  }

  /**
   * if the 0 leading value then indicate the sign character
   * @return if0Leading
  **/
  @JsonProperty("if0_leading")
  public String getIf0Leading() {
    return if0Leading;
  }

  public void setIf0Leading(String if0Leading) {
    this.if0Leading = if0Leading;
  }

  public Sign if0Trailing(String if0Trailing) {
    this.if0Trailing = if0Trailing;
    return this;
  }

  /**
   * if the 0 trailing value then indicate the sign character
   * @return if0Trailing
  **/
  @JsonProperty("if0_trailing")
  public String getIf0Trailing() {
    return if0Trailing;
  }

  public void setIf0Trailing(String if0Trailing) {
    this.if0Trailing = if0Trailing;
  }

  public Sign if0ReqOnInput(Boolean if0ReqOnInput) {
    this.if0ReqOnInput = if0ReqOnInput;
    return this;
  }

  /**
   *  if the zero trailing value has an extra character on input
   * @return if0ReqOnInput
  **/
  @JsonProperty("if0_req_on_input")
  public Boolean getIf0ReqOnInput() {
    return if0ReqOnInput;
  }

  public void setIf0ReqOnInput(Boolean if0ReqOnInput) {
    this.if0ReqOnInput = if0ReqOnInput;
  }


  /**
   * Compares all eleven fields, with nulls counting as equal and enum constants compared by
   * identity. Only an object of exactly the class Sign can be equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Sign sign = (Sign) o;
    return Objects.equals(this.hasSign, sign.hasSign) &&
        Objects.equals(this.value, sign.value) &&
        Objects.equals(this.ifPosLeading, sign.ifPosLeading) &&
        Objects.equals(this.ifPosTrailing, sign.ifPosTrailing) &&
        Objects.equals(this.ifPosReqOnInput, sign.ifPosReqOnInput) &&
        Objects.equals(this.ifNegLeading, sign.ifNegLeading) &&
        Objects.equals(this.ifNegTrailing, sign.ifNegTrailing) &&
        Objects.equals(this.ifNegReqOnInput, sign.ifNegReqOnInput) &&
        Objects.equals(this.if0Leading, sign.if0Leading) &&
        Objects.equals(this.if0Trailing, sign.if0Trailing) &&
        Objects.equals(this.if0ReqOnInput, sign.if0ReqOnInput);
  }

  /**
   * Covers the same eleven fields as equals. A field added to one must also be added to the other.
   */
  @Override
  public int hashCode() {
    return Objects.hash(hasSign, value, ifPosLeading, ifPosTrailing, ifPosReqOnInput, ifNegLeading, ifNegTrailing, ifNegReqOnInput, if0Leading, if0Trailing, if0ReqOnInput);
  }


  /**
   * Readable dump for logs. The enum value prints through its toString, so it shows the lowercase
   * JSON string, not the constant name.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Sign {\n");
    
    sb.append("    hasSign: ").append(toIndentedString(hasSign)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    ifPosLeading: ").append(toIndentedString(ifPosLeading)).append("\n");
    sb.append("    ifPosTrailing: ").append(toIndentedString(ifPosTrailing)).append("\n");
    sb.append("    ifPosReqOnInput: ").append(toIndentedString(ifPosReqOnInput)).append("\n");
    sb.append("    ifNegLeading: ").append(toIndentedString(ifNegLeading)).append("\n");
    sb.append("    ifNegTrailing: ").append(toIndentedString(ifNegTrailing)).append("\n");
    sb.append("    ifNegReqOnInput: ").append(toIndentedString(ifNegReqOnInput)).append("\n");
    sb.append("    if0Leading: ").append(toIndentedString(if0Leading)).append("\n");
    sb.append("    if0Trailing: ").append(toIndentedString(if0Trailing)).append("\n");
    sb.append("    if0ReqOnInput: ").append(toIndentedString(if0ReqOnInput)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null fields print as null, so a partly filled Sign can still be printed.
    if (o == null) {
      return "null";
    }
    // Indents the lines after the first by four spaces, so a value with newlines stays aligned
    // under its label.
    return o.toString().replace("\n", "\n    ");
  }
}

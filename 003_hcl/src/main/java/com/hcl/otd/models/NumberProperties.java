/*
 * Holds the settings for a numeric value as a mutable bean that Jackson reads from and writes to
 * JSON, with each field bound to a snake_case key through @JsonProperty. Three nested enums hold
 * the fixed choices for presentation, byte order and numeric shaping, and each maps to and from
 * its lowercase JSON text. The nested Pad, Sign, Separators and SizeDigitsProperties objects are
 * stored by reference. Every field starts as null and stays null when its key is absent; it is
 * filled by Jackson, by a plain setter, or by a fluent method that returns this so calls can be
 * chained. equals, hashCode and toString all walk the same eighteen fields, so a field added later
 * must be added to all three.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Keys in the incoming JSON that match no property are skipped instead of failing deserialization,
 * so the input may carry extra settings that this class does not model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class NumberProperties {

  /**
   * Gets or Sets presentation
   */
  public enum PresentationEnum {
    /**
     * Each constant stores the exact lowercase text used in JSON, and Jackson matches that text
     * rather than the constant name in both directions.
     */
    INTEGER("integer"),
    
    DECIMAL("decimal"),
    
    ZONED("zoned"),
    
    FLOAT("float"),
    
    PACKED("packed"),
    
    BCD("bcd");

    /**
     * The JSON spelling of the constant, set once by the constructor and read by both toString and
     * fromValue.
     */
    private String value;

    PresentationEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this to turn JSON text into a constant, using a linear scan over values() with
     * case-sensitive equals. For example, "zoned" returns ZONED, while "ZONED", an unknown word or
     * a null text match nothing, and the method returns null instead of throwing.
     */
    @JsonCreator
    public static PresentationEnum fromValue(String text) {
      for (PresentationEnum b : PresentationEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  /**
   * Null until it is set or read from JSON; a null here may mean the key was absent or that its
   * text matched no PresentationEnum constant.
   */
  @JsonProperty("presentation")
  private PresentationEnum presentation = null;

  /**
   * Boxed Integer, so an absent byte_length stays null and can be told apart from an explicit 0;
   * no range check is made when it is set or read.
   */
  @JsonProperty("byte_length")
  private Integer byteLength = null;

  /**
   * Gets or Sets byteOrder
   */
  public enum ByteOrderEnum {
    NATIVE("native"),
    
    LITTLE_ENDIAN("little_endian"),
    
    BIG_ENDIAN("big_endian");

    private String value;

    ByteOrderEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Same lookup as PresentationEnum.fromValue: "big_endian" yields BIG_ENDIAN, while
     * "big-endian" or "BIG_ENDIAN" yields null.
     */
    @JsonCreator
    public static ByteOrderEnum fromValue(String text) {
      for (ByteOrderEnum b : ByteOrderEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("byte_order")
  private ByteOrderEnum byteOrder = null;

  /**
   * The nested objects from here down to pad are stored as given, not copied, so later changes to
   * the passed instance show through this one. equals, hashCode and toString delegate to those
   * objects' own methods.
   */
  @JsonProperty("size")
  private SizeDigitsProperties size = null;

  @JsonProperty("separators")
  private Separators separators = null;

  @JsonProperty("sign")
  private Sign sign = null;

  @JsonProperty("pad")
  private Pad pad = null;

  /**
   * Kept as raw text with no parsing or checking in this class; an empty string and null are
   * distinct values for equals.
   */
  @JsonProperty("none_special_value")
  private String noneSpecialValue = null;

  /**
   * The Boolean fields are three-state: null when the key is absent, otherwise true or false, so
   * callers that unbox them must handle null first.
   */
  @JsonProperty("none_required_on_input")
  private Boolean noneRequiredOnInput = null;

  @JsonProperty("zero_special_value")
  private String zeroSpecialValue = null;

  @JsonProperty("zero_required_on_input")
  private Boolean zeroRequiredOnInput = null;

  @JsonProperty("is_bidi")
  private Boolean isBidi = null;

  /**
   * Gets or Sets numericShaping
   */
  public enum NumericShapingEnum {
    ARABIC_INDIC("arabic_indic"),
    
    REGULAR("regular");

    private String value;

    NumericShapingEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Case-sensitive scan like the other enums: "arabic_indic" maps to ARABIC_INDIC, "regular"
     * maps to REGULAR, and any other text maps to null.
     */
    @JsonCreator
    public static NumericShapingEnum fromValue(String text) {
      for (NumericShapingEnum b : NumericShapingEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("numeric_shaping")
  private NumericShapingEnum numericShaping = null;

  /**
   * These four bounds are independent Integers; nothing here checks that a min is at most its max
   * or that any of them is non-negative.
   */
  @JsonProperty("decimal_min")
  private Integer decimalMin = null;

  @JsonProperty("decimal_max")
  private Integer decimalMax = null;

  @JsonProperty("whole_num_min")
  private Integer wholeNumMin = null;

  @JsonProperty("whole_num_max")
  private Integer wholeNumMax = null;

  /**
   * Stored as plain text and never compiled or validated in this class.
   */
  @JsonProperty("regular_expression")
  private String regularExpression = null;

  /**
   * Fluent form of setPresentation: it assigns the field and returns this so settings can be
   * chained, for example new
   * NumberProperties().presentation(PresentationEnum.PACKED).byteLength(4).
   */
  public NumberProperties presentation(PresentationEnum presentation) {
    this.presentation = presentation;
    return this;
  }

  /**
   * Get presentation
   * @return presentation
   **/
  @JsonProperty("presentation")
  public PresentationEnum getPresentation() {
    return presentation;
  }

  /**
   * Plain JavaBean setter matching the getter above. The fluent method and this setter write the
   * same field, so either may be used and the last call wins.
   */
  public void setPresentation(PresentationEnum presentation) {
    this.presentation = presentation;
  }

  public NumberProperties byteLength(Integer byteLength) {
    this.byteLength = byteLength;
    return this;
  }

  /**
   * Get byteLength
   * @return byteLength
   **/
  @JsonProperty("byte_length")
  public Integer getByteLength() {
    return byteLength;
  }

  public void setByteLength(Integer byteLength) {
    this.byteLength = byteLength;
  }

  public NumberProperties byteOrder(ByteOrderEnum byteOrder) {
    this.byteOrder = byteOrder;
    return this;
  }

  /**
   * Get byteOrder
   * @return byteOrder
   **/
  @JsonProperty("byte_order")
  public ByteOrderEnum getByteOrder() {
    return byteOrder;
  }

  public void setByteOrder(ByteOrderEnum byteOrder) {
    this.byteOrder = byteOrder;
  }

  /**
   * Keeps the caller's SizeDigitsProperties reference; passing null clears the field.
   */
  public NumberProperties size(SizeDigitsProperties size) {
    this.size = size;
    return this;
  }

  /**
   * Get size
   * @return size
   **/
  @JsonProperty("size")
  public SizeDigitsProperties getSize() {
    return size;
  }

  public void setSize(SizeDigitsProperties size) {
    this.size = size;
  }

  public NumberProperties separators(Separators separators) {
    this.separators = separators;
    return this;
  }

  /**
   * Get separators
   * @return separators
   **/
  @JsonProperty("separators")
  public Separators getSeparators() {
    return separators;
  }

  public void setSeparators(Separators separators) {
    this.separators = separators;
  }

  public NumberProperties sign(Sign sign) {
    this.sign = sign;
    return this;
  }

  /**
   * Get sign
   * @return sign
   **/
  @JsonProperty("sign")
  public Sign getSign() {
    return sign;
  }

  public void setSign(Sign sign) {
    this.sign = sign;
  }

  public NumberProperties pad(Pad pad) {
    this.pad = pad;
    return this;
  }

  /**
   * Get pad
   * @return pad
   **/
  @JsonProperty("pad")
  public Pad getPad() {
    return pad;
  }

  public void setPad(Pad pad) {
    this.pad = pad;
  }

  public NumberProperties noneSpecialValue(String noneSpecialValue) {
    this.noneSpecialValue = noneSpecialValue;
    return this;
  }

  /**
   * Get noneSpecialValue
   * @return noneSpecialValue
   **/
  @JsonProperty("none_special_value")
  public String getNoneSpecialValue() {
    return noneSpecialValue;
  }

  public void setNoneSpecialValue(String noneSpecialValue) {
    this.noneSpecialValue = noneSpecialValue;
  }

  public NumberProperties noneRequiredOnInput(Boolean noneRequiredOnInput) {
    this.noneRequiredOnInput = noneRequiredOnInput;
    return this;
  }

  /**
   * Get noneRequiredOnInput
   * @return noneRequiredOnInput
   **/
  @JsonProperty("none_required_on_input")
  public Boolean getNoneRequiredOnInput() {
    return noneRequiredOnInput;
  }

  public void setNoneRequiredOnInput(Boolean noneRequiredOnInput) {
    this.noneRequiredOnInput = noneRequiredOnInput;
  }

  public NumberProperties zeroSpecialValue(String zeroSpecialValue) {
    this.zeroSpecialValue = zeroSpecialValue;
    return this;
  }

  /**
   * Get zeroSpecialValue
   * @return zeroSpecialValue
   **/
  @JsonProperty("zero_special_value")
  public String getZeroSpecialValue() {
    return zeroSpecialValue;
  }

  public void setZeroSpecialValue(String zeroSpecialValue) {
    this.zeroSpecialValue = zeroSpecialValue;
  }

  public NumberProperties zeroRequiredOnInput(Boolean zeroRequiredOnInput) {
    this.zeroRequiredOnInput = zeroRequiredOnInput;
    return this;
  }

  /**
   * Get zeroRequiredOnInput
   * @return zeroRequiredOnInput
   **/
  @JsonProperty("zero_required_on_input")
  public Boolean getZeroRequiredOnInput() {
    return zeroRequiredOnInput;
  }

  public void setZeroRequiredOnInput(Boolean zeroRequiredOnInput) {
    this.zeroRequiredOnInput = zeroRequiredOnInput;
  }

  public NumberProperties isBidi(Boolean isBidi) {
    this.isBidi = isBidi;
    return this;
  }

  /**
   * Get isBidi
   * @return isBidi
   **/
  @JsonProperty("is_bidi")
  public Boolean getIsBidi() {
    return isBidi;
  }

  public void setIsBidi(Boolean isBidi) {
    this.isBidi = isBidi;
  }

  public NumberProperties numericShaping(NumericShapingEnum numericShaping) {
    this.numericShaping = numericShaping;
    return this;
  }

  /**
   * Get numericShaping
   * @return numericShaping
   **/
  @JsonProperty("numeric_shaping")
  public NumericShapingEnum getNumericShaping() {
    return numericShaping;
  }

  public void setNumericShaping(NumericShapingEnum numericShaping) {
    this.numericShaping = numericShaping;
  }

  public NumberProperties decimalMin(Integer decimalMin) {
    this.decimalMin = decimalMin;
    return this;
  }

  /**
   * Get decimalMin
   * @return decimalMin
   **/
  @JsonProperty("decimal_min")
  public Integer getDecimalMin() {
    return decimalMin;
  }

  public void setDecimalMin(Integer decimalMin) {
    this.decimalMin = decimalMin;
  }

  public NumberProperties decimalMax(Integer decimalMax) {
    this.decimalMax = decimalMax;
    return this;
  }

  /**
   * Get decimalMax
   * @return decimalMax
   **/
  @JsonProperty("decimal_max")
  public Integer getDecimalMax() {
    return decimalMax;
  }

  public void setDecimalMax(Integer decimalMax) {
    this.decimalMax = decimalMax;
  }

  public NumberProperties wholeNumMin(Integer wholeNumMin) {
    this.wholeNumMin = wholeNumMin;
    return this;
  }

  /**
   * Get wholeNumMin
   * @return wholeNumMin
   **/
  @JsonProperty("whole_num_min")
  public Integer getWholeNumMin() {
    return wholeNumMin;
  }

  public void setWholeNumMin(Integer wholeNumMin) {
    this.wholeNumMin = wholeNumMin;
  }

  public NumberProperties wholeNumMax(Integer wholeNumMax) {
    this.wholeNumMax = wholeNumMax;
    return this;
  }

  /**
   * Get wholeNumMax
   * @return wholeNumMax
   **/
  @JsonProperty("whole_num_max")
  public Integer getWholeNumMax() {
    return wholeNumMax;
  }

  public void setWholeNumMax(Integer wholeNumMax) {
    this.wholeNumMax = wholeNumMax;
  }

  public NumberProperties regularExpression(String regularExpression) {
    this.regularExpression = regularExpression;
    return this;
  }

  /**
   * Get regularExpression
   * @return regularExpression
   **/
  @JsonProperty("regular_expression")
  public String getRegularExpression() {
    return regularExpression;
  }

  public void setRegularExpression(String regularExpression) {
    this.regularExpression = regularExpression;
  }

  /**
   * Value equality over all eighteen fields: two instances built from the same JSON compare equal,
   * and a null field matches only null.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof means a subclass instance never equals a
    // NumberProperties, which keeps the relation symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NumberProperties numberProperties = (NumberProperties) o;
    // Objects.equals handles null on either side, and the enum fields compare by identity because
    // each enum constant is a single instance.
    return Objects.equals(this.presentation, numberProperties.presentation) &&
        Objects.equals(this.byteLength, numberProperties.byteLength) &&
        Objects.equals(this.byteOrder, numberProperties.byteOrder) &&
        Objects.equals(this.size, numberProperties.size) &&
        Objects.equals(this.separators, numberProperties.separators) &&
        Objects.equals(this.sign, numberProperties.sign) &&
        Objects.equals(this.pad, numberProperties.pad) &&
        Objects.equals(this.noneSpecialValue, numberProperties.noneSpecialValue) &&
        Objects.equals(this.noneRequiredOnInput, numberProperties.noneRequiredOnInput) &&
        Objects.equals(this.zeroSpecialValue, numberProperties.zeroSpecialValue) &&
        Objects.equals(this.zeroRequiredOnInput, numberProperties.zeroRequiredOnInput) &&
        Objects.equals(this.isBidi, numberProperties.isBidi) &&
        Objects.equals(this.numericShaping, numberProperties.numericShaping) &&
        Objects.equals(this.decimalMin, numberProperties.decimalMin) &&
        Objects.equals(this.decimalMax, numberProperties.decimalMax) &&
        Objects.equals(this.wholeNumMin, numberProperties.wholeNumMin) &&
        Objects.equals(this.wholeNumMax, numberProperties.wholeNumMax) &&
        Objects.equals(this.regularExpression, numberProperties.regularExpression);
  }

  /**
   * Objects.hash covers the same fields that equals checks, so equal instances always hash alike.
   * The result changes whenever a field is set, so an instance used as a map key or set element
   * must not be mutated while stored.
   */
  @Override
  public int hashCode() {
    return Objects.hash(presentation, byteLength, byteOrder, size, separators, sign, pad, noneSpecialValue, noneRequiredOnInput, zeroSpecialValue, zeroRequiredOnInput, isBidi, numericShaping, decimalMin, decimalMax, wholeNumMin, wholeNumMax, regularExpression);
  }

  /**
   * Builds a multi-line debug view with one field per line. Nested objects go through
   * toIndentedString so that their own lines stay aligned under this block.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NumberProperties {\n");
    
    // Enums print their JSON text here, for example "presentation: packed", because their toString
    // returns the stored value.
    sb.append("    presentation: ").append(toIndentedString(presentation)).append("\n");
    sb.append("    byteLength: ").append(toIndentedString(byteLength)).append("\n");
    sb.append("    byteOrder: ").append(toIndentedString(byteOrder)).append("\n");
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    sb.append("    separators: ").append(toIndentedString(separators)).append("\n");
    sb.append("    sign: ").append(toIndentedString(sign)).append("\n");
    sb.append("    pad: ").append(toIndentedString(pad)).append("\n");
    sb.append("    noneSpecialValue: ").append(toIndentedString(noneSpecialValue)).append("\n");
    sb.append("    noneRequiredOnInput: ").append(toIndentedString(noneRequiredOnInput)).append("\n");
    sb.append("    zeroSpecialValue: ").append(toIndentedString(zeroSpecialValue)).append("\n");
    sb.append("    zeroRequiredOnInput: ").append(toIndentedString(zeroRequiredOnInput)).append("\n");
    sb.append("    isBidi: ").append(toIndentedString(isBidi)).append("\n");
    sb.append("    numericShaping: ").append(toIndentedString(numericShaping)).append("\n");
    sb.append("    decimalMin: ").append(toIndentedString(decimalMin)).append("\n");
    sb.append("    decimalMax: ").append(toIndentedString(decimalMax)).append("\n");
    sb.append("    wholeNumMin: ").append(toIndentedString(wholeNumMin)).append("\n");
    sb.append("    wholeNumMax: ").append(toIndentedString(wholeNumMax)).append("\n");
    sb.append("    regularExpression: ").append(toIndentedString(regularExpression)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null fields print as the word null instead of failing on o.toString().
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline so a nested block sits one level deeper. For example, a
    // nested Pad printing "class Pad {\n    isPad: true\n}" becomes "class Pad {\n        isPad:
    // true\n    }" inside this output, while single-line values such as numbers are unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}

/*
 * Describes padding settings as a mutable bean that Jackson binds to snake_case JSON keys. Four
 * nested enums for padded_to, sized_as, justify and fill each map to and from lowercase JSON text.
 * Every field starts as null and is set by Jackson, by a setter, or by a fluent method that
 * returns this for chaining. equals, hashCode and toString cover the same eleven fields, and
 * NumberProperties holds an instance of this class in its pad field and prints it through its own
 * indenting helper.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Unknown JSON keys are ignored, so input with extra padding keys still deserializes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class Pad {

  /**
   * Boxed Boolean: null when is_pad is absent, otherwise true or false; unboxing a null value
   * throws NullPointerException.
   */
  @JsonProperty("is_pad")
  private Boolean isPad = null;

  /**
   * Kept as given, with no check on its length or content, so an empty string and null remain
   * different for equals.
   */
  @JsonProperty("value")
  private String value = null;

  /**
   * Gets or Sets paddedTo
   */
  public enum PaddedToEnum {
    /**
     * JSON reads and writes "fixed_size" and "min_content", not the constant names.
     */
    FIXED_SIZE("fixed_size"),
    
    MIN_CONTENT("min_content");

    private String value;

    PaddedToEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Case-sensitive linear lookup used by Jackson: "min_content" gives MIN_CONTENT, while
     * "MIN_CONTENT", any other text, or null gives null instead of an exception.
     */
    @JsonCreator
    public static PaddedToEnum fromValue(String text) {
      for (PaddedToEnum b : PaddedToEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("padded_to")
  private PaddedToEnum paddedTo = null;

  /**
   * Boxed Integer with no range check. It stays null when fixed_size_length is absent, and nothing
   * here ties it to paddedTo being FIXED_SIZE.
   */
  @JsonProperty("fixed_size_length")
  private Integer fixedSizeLength = null;

  /**
   * Gets or Sets sizedAs
   */
  public enum SizedAsEnum {
    /**
     * Same string mapping as the other enums: "bytes" and "characters" are the only texts that
     * fromValue accepts.
     */
    BYTES("bytes"),
    
    CHARACTERS("characters");

    private String value;

    SizedAsEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static SizedAsEnum fromValue(String text) {
      for (SizedAsEnum b : SizedAsEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("sized_as")
  private SizedAsEnum sizedAs = null;

  /**
   * Three-state like the other Boolean fields: null for a missing key, so callers must check for
   * null before relying on a default.
   */
  @JsonProperty("counts_toward_min_content")
  private Boolean countsTowardMinContent = null;

  /**
   * Null when allow_excess_trailing_pads is absent; nothing in this class checks it against the
   * other fields.
   */
  @JsonProperty("allow_excess_trailing_pads")
  private Boolean allowExcessTrailingPads = null;

  /**
   * Gets or Sets justify
   */
  public enum JustifyEnum {
    /**
     * Serialized as "left" or "right" through toString, and read back only from exactly that text.
     */
    LEFT("left"),
    
    RIGHT("right");

    private String value;

    JustifyEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static JustifyEnum fromValue(String text) {
      for (JustifyEnum b : JustifyEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("justify")
  private JustifyEnum justify = null;

  /**
   * Null when is_apply_in_any_context is absent; no other field depends on it here.
   */
  @JsonProperty("is_apply_in_any_context")
  private Boolean isApplyInAnyContext = null;

  @JsonProperty("accept_all_pads")
  private Boolean acceptAllPads = null;

  /**
   * Gets or Sets fill
   */
  public enum FillEnum {
    /**
     * Serialized as "after" or "before"; fromValue maps any other text to null.
     */
    AFTER("after"),
    
    BEFORE("before");

    private String value;

    FillEnum(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static FillEnum fromValue(String text) {
      for (FillEnum b : FillEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("fill")
  private FillEnum fill = null;

  /**
   * Fluent setter that returns this, so new
   * Pad().isPad(true).value("0").justify(JustifyEnum.RIGHT) builds a pad in one expression. Each
   * fluent method writes the same field as its plain setter.
   */
  public Pad isPad(Boolean isPad) {
    this.isPad = isPad;
    return this;
  }

  /**
   * Get isPad
   * @return isPad
   **/
  @JsonProperty("is_pad")
  public Boolean getIsPad() {
    return isPad;
  }

  public void setIsPad(Boolean isPad) {
    this.isPad = isPad;
  }

  public Pad value(String value) {
    this.value = value;
    return this;
  }

  /**
   * Get value
   * @return value
   **/
  @JsonProperty("value")
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Pad paddedTo(PaddedToEnum paddedTo) {
    this.paddedTo = paddedTo;
    return this;
  }

  /**
   * Get paddedTo
   * @return paddedTo
   **/
  @JsonProperty("padded_to")
  public PaddedToEnum getPaddedTo() {
    return paddedTo;
  }

  public void setPaddedTo(PaddedToEnum paddedTo) {
    this.paddedTo = paddedTo;
  }

  public Pad fixedSizeLength(Integer fixedSizeLength) {
    this.fixedSizeLength = fixedSizeLength;
    return this;
  }

  /**
   * Get fixedSizeLength
   * @return fixedSizeLength
   **/
  @JsonProperty("fixed_size_length")
  public Integer getFixedSizeLength() {
    return fixedSizeLength;
  }

  public void setFixedSizeLength(Integer fixedSizeLength) {
    this.fixedSizeLength = fixedSizeLength;
  }

  public Pad sizedAs(SizedAsEnum sizedAs) {
    this.sizedAs = sizedAs;
    return this;
  }

  /**
   * Get sizedAs
   * @return sizedAs
   **/
  @JsonProperty("sized_as")
  public SizedAsEnum getSizedAs() {
    return sizedAs;
  }

  public void setSizedAs(SizedAsEnum sizedAs) {
    this.sizedAs = sizedAs;
  }

  public Pad countsTowardMinContent(Boolean countsTowardMinContent) {
    this.countsTowardMinContent = countsTowardMinContent;
    return this;
  }

  /**
   * Get countsTowardMinContent
   * @return countsTowardMinContent
   **/
  @JsonProperty("counts_toward_min_content")
  public Boolean getCountsTowardMinContent() {
    return countsTowardMinContent;
  }

  public void setCountsTowardMinContent(Boolean countsTowardMinContent) {
    this.countsTowardMinContent = countsTowardMinContent;
  }

  public Pad allowExcessTrailingPads(Boolean allowExcessTrailingPads) {
    this.allowExcessTrailingPads = allowExcessTrailingPads;
    return this;
  }

  /**
   * Get allowExcessTrailingPads
   * @return allowExcessTrailingPads
   **/
  @JsonProperty("allow_excess_trailing_pads")
  public Boolean getAllowExcessTrailingPads() {
    return allowExcessTrailingPads;
  }

  public void setAllowExcessTrailingPads(Boolean allowExcessTrailingPads) {
    this.allowExcessTrailingPads = allowExcessTrailingPads;
  }

  public Pad justify(JustifyEnum justify) {
    this.justify = justify;
    return this;
  }

  /**
   * Get justify
   * @return justify
   **/
  @JsonProperty("justify")
  public JustifyEnum getJustify() {
    return justify;
  }

  public void setJustify(JustifyEnum justify) {
    this.justify = justify;
  }

  public Pad isApplyInAnyContext(Boolean isApplyInAnyContext) {
    this.isApplyInAnyContext = isApplyInAnyContext;
    return this;
  }

  /**
   * Get isApplyInAnyContext
   * @return isApplyInAnyContext
   **/
  @JsonProperty("is_apply_in_any_context")
  public Boolean getIsApplyInAnyContext() {
    return isApplyInAnyContext;
  }

  public void setIsApplyInAnyContext(Boolean isApplyInAnyContext) {
    this.isApplyInAnyContext = isApplyInAnyContext;
  }

  public Pad acceptAllPads(Boolean acceptAllPads) {
    this.acceptAllPads = acceptAllPads;
    return this;
  }

  /**
   * Get acceptAllPads
   * @return acceptAllPads
   **/
  @JsonProperty("accept_all_pads")
  public Boolean getAcceptAllPads() {
    return acceptAllPads;
  }

  public void setAcceptAllPads(Boolean acceptAllPads) {
    this.acceptAllPads = acceptAllPads;
  }

  public Pad fill(FillEnum fill) {
    this.fill = fill;
    return this;
  }

  /**
   * Get fill
   * @return fill
   **/
  @JsonProperty("fill")
  public FillEnum getFill() {
    return fill;
  }

  public void setFill(FillEnum fill) {
    this.fill = fill;
  }

  /**
   * Value equality over all eleven fields using null-tolerant Objects.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass keeps subclass instances from comparing equal to a Pad, which preserves
    // symmetry.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pad pad = (Pad) o;
    return Objects.equals(this.isPad, pad.isPad) &&
        Objects.equals(this.value, pad.value) &&
        Objects.equals(this.paddedTo, pad.paddedTo) &&
        Objects.equals(this.fixedSizeLength, pad.fixedSizeLength) &&
        Objects.equals(this.sizedAs, pad.sizedAs) &&
        Objects.equals(this.countsTowardMinContent, pad.countsTowardMinContent) &&
        Objects.equals(this.allowExcessTrailingPads, pad.allowExcessTrailingPads) &&
        Objects.equals(this.justify, pad.justify) &&
        Objects.equals(this.isApplyInAnyContext, pad.isApplyInAnyContext) &&
        Objects.equals(this.acceptAllPads, pad.acceptAllPads) &&
        Objects.equals(this.fill, pad.fill);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal pads get equal hashes. A Pad stored in
    // a hash-based collection must not be changed while it is there, because its hash would move.
    return Objects.hash(isPad, value, paddedTo, fixedSizeLength, sizedAs, countsTowardMinContent, allowExcessTrailingPads, justify, isApplyInAnyContext, acceptAllPads, fill);
  }

  /**
   * Produces multi-line debug text with one field per line; enums show their JSON text, for
   * example "justify: right".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pad {\n");
    
    sb.append("    isPad: ").append(toIndentedString(isPad)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    paddedTo: ").append(toIndentedString(paddedTo)).append("\n");
    sb.append("    fixedSizeLength: ").append(toIndentedString(fixedSizeLength)).append("\n");
    sb.append("    sizedAs: ").append(toIndentedString(sizedAs)).append("\n");
    sb.append("    countsTowardMinContent: ").append(toIndentedString(countsTowardMinContent)).append("\n");
    sb.append("    allowExcessTrailingPads: ").append(toIndentedString(allowExcessTrailingPads)).append("\n");
    sb.append("    justify: ").append(toIndentedString(justify)).append("\n");
    sb.append("    isApplyInAnyContext: ").append(toIndentedString(isApplyInAnyContext)).append("\n");
    sb.append("    acceptAllPads: ").append(toIndentedString(acceptAllPads)).append("\n");
    sb.append("    fill: ").append(toIndentedString(fill)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Returns the word null for unset fields, so toString never calls a method on null.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces. Every field here is a Boolean, String,
    // Integer or enum, so only a String value that contains a newline is changed.
    return o.toString().replace("\n", "\n    ");
  }

}

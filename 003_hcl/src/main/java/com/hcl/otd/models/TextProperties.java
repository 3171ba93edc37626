/*
 * Holds the optional properties of text content as a Jackson-mapped bean, where every field starts
 * as null and is bound to a snake_case JSON key. Each property has a fluent setter that returns
 * this for chaining, plus a plain getter and setter, and unknown JSON keys are skipped when
 * reading. The two nested enums write their lowercase string value and read it back through
 * fromValue. equals, hashCode and toString all cover the same ten fields, and toString indents
 * nested objects through toIndentedString.
 */
package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * TextProperties object provides a group of properties for content and content
 * parts of type &#x27;text&#x27;.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextProperties {
	/**
	 * Nested size settings; null means the key was absent or sent as null, and getSize returns it
	 * as it is.
	 */
	@JsonProperty("size")
	private SizeContentProperties size = null;

	@JsonProperty("pad")
	private Pad pad = null;

	@JsonProperty("none_special_value")
	private String noneSpecialValue = null;

	@JsonProperty("none_required_on_input")
	private Boolean noneRequiredOnInput = null;

	/**
	 * Boolean wrapper rather than boolean, so the flag has three states: true, false, or null when
	 * it was never set.
	 */
	@JsonProperty("is_bidi")
	private Boolean isBidi = null;

	@JsonProperty("is_symmetric_swapping")
	private Boolean isSymmetricSwapping = null;

	/**
	 * Gets or Sets orderingScheme: logical or visual.
	 **/
	public enum OrderingSchemeEnum {

		/**
		 * Each constant carries the exact lowercase text used in JSON, so LOGICAL is written and
		 * read as "logical".
		 */
		LOGICAL("logical"), VISUAL("visual");

		private String value;

		OrderingSchemeEnum(String value) {
			this.value = value;
		}

		/**
		 * Marked as the JSON value, so Jackson writes the stored text instead of the constant
		 * name; for example, VISUAL becomes "visual".
		 */
		@Override
		@JsonValue
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * Jackson uses this when reading. The match is exact and case-sensitive, so "Logical", an
		 * unknown word or null falls through the loop and yields null instead of a constant.
		 */
		@JsonCreator
		public static OrderingSchemeEnum fromValue(String text) {
			for (OrderingSchemeEnum b : OrderingSchemeEnum.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			return null;
		}
	}

	@JsonProperty("ordering_scheme")
	private OrderingSchemeEnum orderingScheme = null;

	/**
	 * Gets or Sets orientation: ltr, rtl, contextual_rtl or contextual_ltr.
	 **/
	public enum OrientationEnum {

		/**
		 * Four constants, each bound to its JSON text; for example, CONTEXTUAL_RTL maps to
		 * "contextual_rtl".
		 */
		LTR("ltr"), RTL("rtl"), CONTEXTUAL_RTL("contextual_rtl"), CONTEXTUAL_LTR("contextual_ltr");

		private String value;

		OrientationEnum(String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * Same exact-match lookup as in OrderingSchemeEnum: "RTL" in capitals yields null, while
		 * "rtl" yields RTL.
		 */
		@JsonCreator
		public static OrientationEnum fromValue(String text) {
			for (OrientationEnum b : OrientationEnum.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			return null;
		}
	}

	@JsonProperty("orientation")
	private OrientationEnum orientation = null;

	@JsonProperty("is_text_shaped")
	private Boolean isTextShaped = null;

	@JsonProperty("regular_expression")
	private String regularExpression = null;

	/**
	 * Fluent form of setSize that returns this so calls can chain, as in new
	 * TextProperties().size(s).pad(p).isBidi(true).
	 */
	public TextProperties size(SizeContentProperties size) {
		this.size = size;
		return this;
	}

	/**
	 * Get size
	 * 
	 * @return size
	 **/
	@JsonProperty("size")
	public SizeContentProperties getSize() {
		return size;
	}

	/**
	 * Bean-style setter with the same effect as size, but with no return value.
	 */
	public void setSize(SizeContentProperties size) {
		this.size = size;
	}

	public TextProperties pad(Pad pad) {
		this.pad = pad;
		return this;
	}

	/**
	 * Get pad
	 * 
	 * @return pad
	 **/
	@JsonProperty("pad")
	public Pad getPad() {
		return pad;
	}

	public void setPad(Pad pad) {
		this.pad = pad;
	}

	public TextProperties noneSpecialValue(String noneSpecialValue) {
		this.noneSpecialValue = noneSpecialValue;
		return this;
	}

	/**
	 * Get noneSpecialValue
	 * 
	 * @return noneSpecialValue
	 **/
	@JsonProperty("none_special_value")
	public String getNoneSpecialValue() {
		return noneSpecialValue;
	}

	public void setNoneSpecialValue(String noneSpecialValue) {
		this.noneSpecialValue = noneSpecialValue;
	}

	public TextProperties noneRequiredOnInput(Boolean noneRequiredOnInput) {
		this.noneRequiredOnInput = noneRequiredOnInput;
		return this;
	}

	/**
	 * Get noneRequiredOnInput
	 * 
	 * @return noneRequiredOnInput
	 **/
	@JsonProperty("none_required_on_input")
	public Boolean getNoneRequiredOnInput() {
		return noneRequiredOnInput;
	}

	public void setNoneRequiredOnInput(Boolean noneRequiredOnInput) {
		this.noneRequiredOnInput = noneRequiredOnInput;
	}

	public TextProperties isBidi(Boolean isBidi) {
		this.isBidi = isBidi;
		return this;
	}

	/**
	 * Flag of BiDi text:   - true	Content is a BiDi text.   - false	Content is not a BiDi text
	 * 
	 * @return isBidi
	 **/
	@JsonProperty("is_bidi")
	public Boolean getIsBidi() {
		return isBidi;
	}

	public void setIsBidi(Boolean isBidi) {
		this.isBidi = isBidi;
	}

	public TextProperties isSymmetricSwapping(Boolean isSymmetricSwapping) {
		this.isSymmetricSwapping = isSymmetricSwapping;
		return this;
	}

	/**
	 * Get isSymmetricSwapping
	 * 
	 * @return isSymmetricSwapping
	 **/
	@JsonProperty("is_symmetric_swapping")
	public Boolean getIsSymmetricSwapping() {
		return isSymmetricSwapping;
	}

	public void setIsSymmetricSwapping(Boolean isSymmetricSwapping) {
		this.isSymmetricSwapping = isSymmetricSwapping;
	}

	public TextProperties orderingScheme(OrderingSchemeEnum orderingScheme) {
		this.orderingScheme = orderingScheme;
		return this;
	}

	/**
	 * Get orderingScheme
	 * 
	 * @return orderingScheme
	 **/
	@JsonProperty("ordering_scheme")
	public OrderingSchemeEnum getOrderingScheme() {
		return orderingScheme;
	}

	public void setOrderingScheme(OrderingSchemeEnum orderingScheme) {
		this.orderingScheme = orderingScheme;
	}

	public TextProperties orientation(OrientationEnum orientation) {
		this.orientation = orientation;
		return this;
	}

	/**
	 * Get orientation
	 * 
	 * @return orientation
	 **/
	@JsonProperty("orientation")
	public OrientationEnum getOrientation() {
		return orientation;
	}

	public void setOrientation(OrientationEnum orientation) {
		this.orientation = orientation;
	}

	public TextProperties isTextShaped(Boolean isTextShaped) {
		this.isTextShaped = isTextShaped;
		return this;
	}

	/**
	 * Get isTextShaped
	 * 
	 * @return isTextShaped
	 **/
	@JsonProperty("is_text_shaped")
	public Boolean getIsTextShaped() {
		return isTextShaped;
	}

	public void setIsTextShaped(Boolean isTextShaped) {
		this.isTextShaped = isTextShaped;
	}

	public TextProperties regularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
		return this;
	}

	/**
	 * Get regularExpression
	 * 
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
	 * The getClass comparison means an instance of a subclass is never equal to a plain
	 * TextProperties, even when all fields match.
	 */
	@Override
	public boolean equals(java.lang.Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TextProperties textProperties = (TextProperties) o;
		// Objects.equals treats two nulls as equal, so two freshly built instances with no fields
		// set compare equal.
		return Objects.equals(this.size, textProperties.size) && Objects.equals(this.pad, textProperties.pad)
				&& Objects.equals(this.noneSpecialValue, textProperties.noneSpecialValue)
				&& Objects.equals(this.noneRequiredOnInput, textProperties.noneRequiredOnInput)
				&& Objects.equals(this.isBidi, textProperties.isBidi)
				&& Objects.equals(this.isSymmetricSwapping, textProperties.isSymmetricSwapping)
				&& Objects.equals(this.orderingScheme, textProperties.orderingScheme)
				&& Objects.equals(this.orientation, textProperties.orientation)
				&& Objects.equals(this.isTextShaped, textProperties.isTextShaped)
				&& Objects.equals(this.regularExpression, textProperties.regularExpression);
	}

	@Override
	public int hashCode() {
		// Hashes the same ten fields that equals compares, so equal instances get equal hash
		// codes.
		return Objects.hash(size, pad, noneSpecialValue, noneRequiredOnInput, isBidi, isSymmetricSwapping,
				orderingScheme, orientation, isTextShaped, regularExpression);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class TextProperties {\n");

		// Nested values go through toIndentedString so that their own multi-line output lines up
		// under this field.
		sb.append("    size: ").append(toIndentedString(size)).append("\n");
		sb.append("    pad: ").append(toIndentedString(pad)).append("\n");
		sb.append("    noneSpecialValue: ").append(toIndentedString(noneSpecialValue)).append("\n");
		sb.append("    noneRequiredOnInput: ").append(toIndentedString(noneRequiredOnInput)).append("\n");
		sb.append("    isBidi: ").append(toIndentedString(isBidi)).append("\n");
		sb.append("    isSymmetricSwapping: ").append(toIndentedString(isSymmetricSwapping)).append("\n");
		sb.append("    orderingScheme: ").append(toIndentedString(orderingScheme)).append("\n");
		sb.append("    orientation: ").append(toIndentedString(orientation)).append("\n");
		sb.append("    isTextShaped: ").append(toIndentedString(isTextShaped)).append("\n");
		sb.append("    regularExpression: ").append(toIndentedString(regularExpression)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces (except the first line).
	 */
	private String toIndentedString(java.lang.Object o) {
		// Null fields print as the text null instead of causing a NullPointerException.
		if (o == null) {
			return "null";
		}
		// Every newline gains four spaces after it, so "a\nb" becomes "a\n    b"; the first line
		// stays unindented.
		return o.toString().replace("\n", "\n    ");
	}
}

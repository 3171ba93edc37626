package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Unknown JSON keys are dropped on read, so a round trip through this class keeps only the seven
 * mapped properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateTimeProperties {
    public enum PresentationEnum {
        PACKED("packed"),
        
        BCD("bcd");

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
         * Jackson calls this for every incoming presentation string; the match is exact and
         * case-sensitive, so "PACKED" or "Bcd" finds nothing.
         */
        @JsonCreator
        public static PresentationEnum fromValue(String text) {
            for (PresentationEnum b : PresentationEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // An unmatched or null text yields null rather than an exception, so an unknown
            // presentation reads as if the key were absent.
            return null;
        }
    }

    /**
     * Every property defaults to null, which keeps "not sent" apart from false or an empty string;
     * callers must null-check the Boolean getters before unboxing.
     */
    @JsonProperty("presentation")
    private PresentationEnum presentation = null;

    @JsonProperty("format")
    private String format = null;

    @JsonProperty("pad")
    private Pad pad = null;

    @JsonProperty("none_special_value")
    private String noneSpecialValue = null;

    @JsonProperty("none_required_on_input")
    private Boolean noneRequiredOnInput = null;

    @JsonProperty("zero_special_value")
    private String zeroSpecialValue = null;

    @JsonProperty("zero_required_on_input")
    private Boolean zeroRequiredOnInput = null;

    /**
     * Defines the technique used to represent the value of a field.
     **/
    public DateTimeProperties presentation(PresentationEnum presentation) {
        this.presentation = presentation;
        return this;
    }

    /**
     * Defines the technique used to represent the value of a field.
     *
     * @return presentation
     **/
    @JsonProperty("presentation")
    public PresentationEnum getPresentation() {
        return presentation;
    }

    public void setPresentation(PresentationEnum presentation) {
        this.presentation = presentation;
    }

    /**
     * Fluent setters return this so several properties can be set in one chained expression; they
     * do the same assignment as the plain setters.
     */
    public DateTimeProperties format(String format) {
        this.format = format;
        return this;
    }

    @JsonProperty("format")
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public DateTimeProperties pad(Pad pad) {
        this.pad = pad;
        return this;
    }

    @JsonProperty("pad")
    public Pad getPad() {
        return pad;
    }

    public void setPad(Pad pad) {
        this.pad = pad;
    }

    /**
     * The value which means that no date or time is used.
     **/
    public DateTimeProperties noneSpecialValue(String noneSpecialValue) {
        this.noneSpecialValue = noneSpecialValue;
        return this;
    }

    /**
     * The value which means that no date or time is used.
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

    /**
     * Indicates if the value of the noneSpecialValue should be added to the layout.
     **/
    public DateTimeProperties noneRequiredOnInput(Boolean noneRequiredOnInput) {
        this.noneRequiredOnInput = noneRequiredOnInput;
        return this;
    }

    /**
     * Indicates if the value of the noneSpecialValue should be added to the layout.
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

    /**
     * The value to show that today&#39;s date is used.
     **/
    public DateTimeProperties zeroSpecialValue(String zeroSpecialValue) {
        this.zeroSpecialValue = zeroSpecialValue;
        return this;
    }

    /**
     * The value to show that today&#39;s date is used.
     *
     * @return zeroSpecialValue
     **/
    @JsonProperty("zero_special_value")
    public String getZeroSpecialValue() {
        return zeroSpecialValue;
    }

    public void setZeroSpecialValue(String zeroSpecialValue) {
        this.zeroSpecialValue = zeroSpecialValue;
    }

    /**
     * Indicates if the value of the zeroSpecialValue should be added to the layout.
     **/
    public DateTimeProperties zeroRequiredOnInput(Boolean zeroRequiredOnInput) {
        this.zeroRequiredOnInput = zeroRequiredOnInput;
        return this;
    }

    /**
     * Indicates if the value of the zeroSpecialValue should be added to the layout.
     *
     * @return zeroRequiredOnInput
     **/
    @JsonProperty("zero_required_on_input")
    public Boolean getZeroRequiredOnInput() {
        return zeroRequiredOnInput;
    }

    public void setZeroRequiredOnInput(Boolean zeroRequiredOnInput) {
        this.zeroRequiredOnInput = zeroRequiredOnInput;
    }


    /**
     * Equality needs the exact same runtime class, so a subclass instance never equals a plain
     * DateTimeProperties even with identical fields.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DateTimeProperties dateTimeProperties = (DateTimeProperties) o;
        // Pad takes part through its own equals; if Pad does not override it, two separately built
        // but identical pads make the whole comparison false.
        return Objects.equals(this.presentation, dateTimeProperties.presentation) &&
                Objects.equals(this.format, dateTimeProperties.format) &&
                Objects.equals(this.pad, dateTimeProperties.pad) &&
                Objects.equals(this.noneSpecialValue, dateTimeProperties.noneSpecialValue) &&
                Objects.equals(this.noneRequiredOnInput, dateTimeProperties.noneRequiredOnInput) &&
                Objects.equals(this.zeroSpecialValue, dateTimeProperties.zeroSpecialValue) &&
                Objects.equals(this.zeroRequiredOnInput, dateTimeProperties.zeroRequiredOnInput);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects share a hash; any added
     * field must go into both.
     */
    @Override
    public int hashCode() {
        return Objects.hash(presentation, format, pad, noneSpecialValue, noneRequiredOnInput, zeroSpecialValue, zeroRequiredOnInput);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DateTimeProperties {\n");

        sb.append("    presentation: ").append(toIndentedString(presentation)).append("\n");
        sb.append("    format: ").append(toIndentedString(format)).append("\n");
        sb.append("    pad: ").append(toIndentedString(pad)).append("\n");
        sb.append("    noneSpecialValue: ").append(toIndentedString(noneSpecialValue)).append("\n");
        sb.append("    noneRequiredOnInput: ").append(toIndentedString(noneRequiredOnInput)).append("\n");
        sb.append("    zeroSpecialValue: ").append(toIndentedString(zeroSpecialValue)).append("\n");
        sb.append("    zeroRequiredOnInput: ").append(toIndentedString(zeroRequiredOnInput)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}

/*
 * Holds the JSON description of one asset type that an extension contributes to the UI: the
 * external type it targets, an optional classification and composition, a required label and icon,
 * an optional tooltip and a priority. Jackson reads and writes it through the annotated fields and
 * bean accessors. Unknown JSON properties are ignored, and null fields are left out on output.
 * Setting the deserializer to None makes Jackson use plain bean deserialization here rather than
 * one declared on a supertype. The nested Composition enum maps between the lowercase wire strings
 * and its constants in both directions.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.AbstractExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.TranslatableText;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.Icon;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Provide UI resources to describe new Asset Type to Front-End.
 */
@Schema(description = "Provide UI resources to describe new Asset Type to Front-End.")
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssetTypeUIProvider extends AbstractExtensionProperty {
    /**
     * Property-type key that getPropertyType reports for every instance; it sets this kind apart
     * from the other extension properties.
     */
    public static final String PROPERTY_TYPE = "assetTypeUIProvider.builtin.ots";

    /**
     * external asset type (external_type) this provider is made for (ie: COMPOUND, VUSCHEDULE, DATASET, ...).
     */
    @JsonProperty(value = "externalType", required=true)
    @Schema(description = "external asset type (external_type) this provider is made for (ie: COMPOUND, VUSCHEDULE, DATASET, ...)", nullable = false)
    @Size(min = 5, max = 50)
    private String externalType;

    /**
     * Optional. Classification of asset type (ie dataset, environment, executable).
     */
    @JsonProperty(value = "assetType", required = false)
    @Schema(description = "Optional. Classification of asset type (ie dataset, environment, executable).UI use this information for filtering etc... It's recommended to set it for new asset type.", nullable = true)
    @Size(min = 5, max = 50)
    private String assetType;

    /**
     * Optional. Composition of asset type.
     */
    @JsonProperty(value = "composition", required = false)
    @Schema(description = "Optional. Composition of asset type, TAM2 allow: 'single', 'group', 'none', see enum). It's recommended to set it for new asset type.", nullable = true)
    private Composition composition;

    /**
     * Required, label associated to external type.
     */
    @JsonProperty(value = "label", required=true)
    @Schema(description = "Required, label associated to external type", nullable=false)
    private TranslatableText label;

    /**
     * tooltip text UI uses, if not defined use label instead.
     */
    @JsonProperty(value = "tooltipText", required=false)
    @Schema(description = "tooltip text UI uses, if not defined use label instead", nullable=true)
    private TranslatableText tooltipText;

    /**
     * Icon associated to external type.
     */
    @JsonProperty(value = "icon", required=true)
    @Schema(description = "Icon associated to external type.", nullable=false)
    private Icon icon;

    /**
     * priority is used to sort external type contributor when more than one contribute to same external_type. 10 have higer priority than 5 or 0
     */
    @JsonProperty(value = "priority")
    @Schema(description = "priority is used to sort external type contributor when more than one contribute to same external_type. 10 have higer priority than 5 or 0.", nullable = false, defaultValue = "0")
    private int priority;

    @Schema(description = "propertyType is \"assetTypeUIProvider.builtin.ots\"")
    @Override
    public String getPropertyType() {
        // Returns the constant and reads no instance state, so JSON input cannot change the
        // reported property type.
        return PROPERTY_TYPE;
    }
    public String getExternalType() {
        return externalType;
    }
    @NotNull
    public void setExternalType(String externalType) {
        this.externalType = externalType;
    }
    public String getAssetType() {
        return assetType;
    }
    @NotNull
    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }
    public Composition getComposition() {
        return composition;
    }
    @NotNull
    public void setComposition(Composition composition) {
        this.composition = composition;
    }
    public TranslatableText getLabel() {
        return label;
    }
    @NotNull
    public void setLabel(TranslatableText label) {
        this.label = label;
    }
    public TranslatableText getTooltipText() {
        return tooltipText;
    }
    @NotNull
    public void setTooltipText(TranslatableText tooltipText) {
        this.tooltipText = tooltipText;
    }
    public Icon getIcon() {
        return icon;
    }
    @NotNull
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Priority is a primitive int, so a payload without "priority" leaves it at 0, which matches
     * the documented default. For example, a contributor given 10 ranks above one left at 0.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }



    /**
     * Reflection walks the declared fields, including inherited ones, and prints one field per
     * line. Adding a field therefore changes this output without any edit here.
     */
    @Override
    public String toString() { return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE); }

    /**
     * The lowercase strings, not the constant names, are what appear in JSON: GROUP is written and
     * read as "group".
     */
    public enum Composition{
        SINGLE("single"),
        GROUP("group"),
        NONE("none");

        private String value;

        Composition(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Jackson calls this to turn a JSON string into a constant. It scans the three constants
         * in declaration order and returns the first whose value matches.
         */
        @JsonCreator
        public static Composition fromValue(String text) {
            for (Composition b : Composition.values()) {
                // The match is exact and case-sensitive: "single" resolves to SINGLE, but "Single"
                // or "SINGLE" does not match.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // Any text with no match ends here, and so does null, which gives the message
            // "Unexpected value 'null'". Deserializing such a payload fails rather than leaving
            // composition null.
            throw new IllegalArgumentException("Unexpected value '" + text + "'");
        }
    }

}

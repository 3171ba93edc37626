package com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.AbstractExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IBooleanExpression;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Provide uri to insert CSS resource in Front-End.
 */
@Schema(description = "Provide uri to insert CSS resource in Front-End.**propertyType** is equals to **\"")
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CssUIProvider extends AbstractExtensionProperty {
    /**
     * Identifier of this extension type
     */
    public static final String PROPERTY_TYPE = "cssUIProvider.builtin.ots";

    /**
     * Required, path to get CSS, path can be absolute or relative to AddOn.
     */
    @JsonProperty(value = "uri", required = true)
    @Schema(description = "Required, path to get CSS, path can be absolute or relative to AddOn", nullable = false)
    @Size(max = 2000)
    private String uri;

    /**
     * Optional. css is used if expression is evaluated to true or if there are no expression Expression can use variable 'vendorName', 'isVendorIBM', or 'isVendorHCL' to enable css for a specific branding.
     */
    @JsonProperty(value = "available", required = false)
    @Schema(description = "Optional. css is used if expression is evaluated to true or if there are no expression. Expression can use variable 'vendorName', 'isVendorIBM', or 'isVendorHCL' to enable css for a specific branding.", nullable = true)
    private IBooleanExpression available;

    /**
     * Always returns the constant type id, independent of the deserialized content.
     */
    @Schema(description = "propertyType is \"cssUIProvider.builtin.ots\"")
    @Override
    public String getPropertyType() {
        return PROPERTY_TYPE;
    }

    public String getUri() {
        return uri;
    }
    @NotNull
    public void setUri(String uri) {
        this.uri = uri;
    }
    public IBooleanExpression getAvailable() {
        return available;
    }
    /**
     * A null expression means the CSS is always used, matching the rule documented on the field.
     */
    public void setAvailable(IBooleanExpression available) {
        this.available = available;
    }

    /**
     * Multi-line reflective dump of uri and the expression object.
     */
    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }


}

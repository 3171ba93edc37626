package com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.AbstractExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.QueryStringElement;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.TranslatableText;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Describes properties to insert html iframe element (see MenuUIContributor).
 */
@Schema(description = "Describes properties to insert html iframe element (see MenuUIContributor).")
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IFrameDescriptor extends AbstractExtensionProperty {
    /**
     * Identifier of this extension type
     */
    public static final String PROPERTY_TYPE = "iframeDescriptor.builtin.ots";

    /**
     * Optional uri used to display content when element is selected,required for type targetId='ProjectPageMenu' child MenuItem, optional if
     * defaultItem is not null.
     */
    @JsonProperty(value = "uri", required = true)
    @Schema(description = "Optional uri used to display content when element is selected,required for type targetId='ProjectPageMenu' child MenuItem, optional if defaultItem is not null", nullable = false)
    @Size(max = 2000)
    private String uri;

    /**
     * Optional query string description that is appened to the uri.
     */
    @JsonProperty(value = "uriQueryString", required = false)
    @Schema(description = "Optional query string description that is appened to the uri", nullable = true)
    @Size(max = 50)
    private List<QueryStringElement> uriQueryString;

    /**
     * Optional. Label used for page title, if menu item have a page associated with (for example targetId is 'ProjectPageMenu').
     */
    @JsonProperty(value = "pageTitle")
    @Schema(description = "Optional. Label used for page title, if menu item have a page associated with (for example targetId is 'ProjectPageMenu')", nullable = true)
    private TranslatableText pageTitle;

    /**
     * Always returns the constant type id, independent of the deserialized content.
     */
    @Schema(description = "propertyType is \"iframeDescriptor.builtin.ots\"")
    @Override
    public String getPropertyType() {
        return PROPERTY_TYPE;
    }

    @NotNull
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * uri is returned as stored; query string elements are kept separately and are not merged into
     * it here.
     */
    public String getUri() {
        return uri;
    }

    public TranslatableText getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(TranslatableText pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Return unmodifiable query string element list.
     * @return unmodifiable view of queryString elements, or null if not set
     */
    public List<QueryStringElement> getUriQueryString() {
        // The wrapper prevents callers from changing the list through this getter, but it is a
        // view, so changes to the list passed to the setter still show through.
        return uriQueryString == null ? null : Collections.unmodifiableList(uriQueryString);
    }

    /**
     * The list is stored as given, without copying; null means no query string and is omitted from
     * output.
     */
    public void setUriQueryString(List<QueryStringElement> uriQueryString) {
        this.uriQueryString = uriQueryString;
    }

    /**
     * Multi-line reflective dump including the raw query string list.
     */
    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}

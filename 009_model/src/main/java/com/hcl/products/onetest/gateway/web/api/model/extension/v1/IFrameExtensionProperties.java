/*
 * Iframe-style properties for an extension: an optional version, the list of UI elements it
 * contributes, and an optional translations path. ExtensionDeserializer binds an object into this
 * type when it sees "elements".
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * JsonDeserializer.None cancels the ExtensionDeserializer inherited from the base class, so that
 * deserializer's treeToValue binds fields directly instead of calling itself. Unknown JSON fields
 * are dropped instead of failing.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class IFrameExtensionProperties extends AbstractExtensionProperties {

  public void setVersion(String version) {
    this.version = version;
  }

  @JsonProperty(value = "version")
  private String version = null;


  public String getVersion() {
    return version;
  }

  /**
   * The presence of this key is what ExtensionDeserializer uses to choose this class. Unlike
   * IFrameExtensionElement's list getters, getElements returns the stored list itself, so callers
   * can change it.
   */
  @JsonProperty(value = "elements")
  @NotNull
  private List<IFrameExtensionElement> elements;


  public List<IFrameExtensionElement> getElements() {
    return elements;
  }

  public void setElements(List<IFrameExtensionElement> elements) {
    this.elements = elements;
  }
  
  /**
   * The "{lng}" placeholder is a rule stated in the schema only. This class neither checks for it
   * nor replaces it.
   */
  @JsonProperty(value = "translationsUri")
  @Schema(description = "Optional, path to get translations file for labels used in IFrame Extension,"
      + " path must contains \"{lng}\" string (replaced by actual language, in descriptor and properties labels may be a key in this json file "
      + "(must conform to i18next format)"
      + "If not provided, labels aren't translated", defaultValue = "", nullable = true)
  private String translationsUri;

  public String getTranslationsUri() {
    return translationsUri;
  }

  public void setTranslationsUri(String translationsUri) {
    this.translationsUri = translationsUri;
  }

  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
  }

}

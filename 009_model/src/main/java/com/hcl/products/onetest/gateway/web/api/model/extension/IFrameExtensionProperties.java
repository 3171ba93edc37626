/*
 * Top-level properties of an iframe extension: an optional version string, the list of UI elements
 * and an optional translations path. ExtensionDeserializer routes input here whenever the JSON has
 * an 'elements' key.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * None stops the parent's ExtensionDeserializer from being applied again and calling itself
 * endlessly; unknown JSON keys are skipped instead of failing.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IFrameExtensionProperties extends AbstractExtensionProperties {

  @JsonProperty("version")
  private String version = null;

  @JsonProperty("elements")
  @NotNull
  private List<IFrameExtensionElement> elements;

  @JsonProperty("translationsUri")
  @Schema(description = "Optional, path to get translations file for labels used in IFrame Extension, path must contains \"{lng}\" "
      + "string (replaced by actual language, in descriptor and properties labels may be a key in this json file (must conform to i18next format)"
      + "If not provided, labels aren't translated", nullable = true, defaultValue = "")
  private String translationsUri;

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Returns the stored list itself, unlike the list getters in IFrameExtensionElement, so changes
   * made by callers reach this object.
   */
  public List<IFrameExtensionElement> getElements() {
    return elements;
  }

  public void setElements(List<IFrameExtensionElement> elements) {
    this.elements = elements;
  }

  public String getTranslationsUri() {
    return translationsUri;
  }

  public void setTranslationsUri(String translationsUri) {
    this.translationsUri = translationsUri;
  }

}

/*
 * One query-string parameter for an iframe uri: a field name plus a named runtime value to look up
 * (valueOf) and a literal fallback (value). Nothing here resolves valueOf; the class only carries
 * the three strings for JSON binding.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

public class QueryStringElement {
  @JsonProperty(value = "field", required = true)
  @Schema(description = "name of query string, ie: ?name=value, if 'valueOf' or 'value' are null, generate ?name (no value)")
  @NotNull
  private String field = null;

  @JsonProperty("valueOf")
  @Schema(description = "Value of query string is actual value of: 'projectId', 'projectName', 'vendorName' or 'locale', ... "
      + "If valueOf is unknown or not supported by element type, use value from 'value' properties instead, or given 'valueOf' if value is null.")
  private String valueOf = null;

  @JsonProperty("value")
  @Schema(description = "If 'valueOf' is null or not supported by element type, use this value instead")
  private String value = null;

  /**
   * Jackson creator; a key missing from the JSON arrives as null.
   */
  @JsonCreator
  public QueryStringElement(@JsonProperty("field") String field, @JsonProperty("valueOf") String valueOf, @JsonProperty("value") String value) {
    this.field = field;
    this.valueOf = valueOf;
    this.value = value;
  }

  /**
   * Leaves value null, so only the lookup is set; e.g. ("project", "projectId").
   */
  public QueryStringElement(String field, String valueOf) {
    this.field = field;
    this.valueOf = valueOf;
  }

  public String getField() {
    return field;
  }

  public String getValue() {
    return value;
  }

  public String getValueOf() {
    return valueOf;
  }

  /**
   * Leaves all fields null for setter-based filling.
   */
  public QueryStringElement() {

  }

  public void setField(String field) {
    this.field = field;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setValueOf(String valueOf) {
    this.valueOf = valueOf;
  }
}

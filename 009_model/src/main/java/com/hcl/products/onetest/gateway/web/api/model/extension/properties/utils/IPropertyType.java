/*
 * Requires each boolean expression node to report a type name. The implementations shown return a
 * fixed constant and ignore the setter, so the name never changes.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Size;

@JsonIgnoreProperties(  value={ "propertyType" },  ignoreUnknown = true )
public interface IPropertyType {

	@JsonProperty(value = "propertyType", required = true)
	@Size(min = 3, max = 100)
	public String getPropertyType();

	public void setPropertyType(String type);

}

/*
 * Extension property whose type is not one the server defines; unlike the fixed-type subclasses it
 * keeps the propertyType read from JSON and writes it back out.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

/**
 * Extension property whose type is unknown to the server; its propertyType is kept as given.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema (description = "Handle unkown by server extension property. Addon may exchange properties each others or exchange with Front-End")
public class ExternalExtensionProperty extends AbstractExtensionProperty {

    // Declared required with a length limit of 3 to 100 characters, both for validation and in the
    // schema.
    @JsonProperty(value = "propertyType", required = true)
	@Schema (description = "Required, identify the extension property type Must match uri path element specifications (ie no '/' '?'...)", nullable = false)
	@Size(min=3, max=100)
	private String propertyType;

	/**
	 * @return the stored propertyType
	 */
	@Override
	@Size(min=3, max=100)
	public String getPropertyType() {
		// Returns whatever was stored, which is null until a type is set.
		return propertyType;
	}
	
	@Override
	public void setPropertyType(String value) {
		// Overrides the base's empty setter, so the type from JSON is kept.
		propertyType = value;
	}
}

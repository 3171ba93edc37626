/*
 * Defines the shape every extension property shares: an id, plus a bag of extra entries for keys
 * with no property of their own. Jackson reads implementations through
 * IExtensionPropertyDeserializer, which picks a concrete class from "propertyType"; that key is
 * then ignored during binding. Null values are omitted on output, and the schema lists the seven
 * concrete shapes as alternatives.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.BooleanExpressionProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ExternalExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.TranslationProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.AssetTypeUIProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.CssUIProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.IFrameDescriptor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.MenuUIContributor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IPropertyType;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import javax.validation.constraints.Size;

@Schema(required = true, oneOf = { MenuUIContributor.class, AssetTypeUIProvider.class, TranslationProvider.class,
		IFrameDescriptor.class, CssUIProvider.class, BooleanExpressionProvider.class, ExternalExtensionProperty.class })
@JsonDeserialize(using = IExtensionPropertyDeserializer.class)
@JsonIgnoreProperties(value = "propertyType", ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)

public interface IExtensionProperty extends IPropertyType {

	// Bound to the JSON key "propertyId"; the size limit of 3 to 100 characters applies when
	// validation runs.
	@JsonGetter("propertyId")

	@Hidden
	@Size(min = 3, max = 100)
	String getPropertyId();

	@JsonSetter("propertyId")

	@Hidden
	@Size(min = 3, max = 100)
	void setPropertyId(String id);

	// Entries returned here are written as top-level keys of the property's JSON object, next to
	// "propertyId".
	@JsonAnyGetter
	@Hidden
	Map<String, Object> any();

	// Jackson calls this once for each incoming key that matches no declared property;
	// "propertyType" never gets here because it is ignored.
	@JsonAnySetter
	@Hidden
	void set(String name, Object value);
}

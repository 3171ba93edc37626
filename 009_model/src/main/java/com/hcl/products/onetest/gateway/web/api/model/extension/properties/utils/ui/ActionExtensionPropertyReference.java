/*
 * Marks a property reference as an action: its fields come from ExtensionPropertyReference and its
 * type tag is pinned to a fixed constant. JsonDeserializer.None makes Jackson use plain bean
 * mapping here, so IAction's custom deserializer is not applied again to this class.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ExtensionPropertyReference;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

/**
 * Define an action from an existing property.
 *
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActionExtensionPropertyReference extends ExtensionPropertyReference implements IAction
{
	public final static String PROPERTY_TYPE = "actionPropRef.builtin.ots";

	public ActionExtensionPropertyReference()
	{ }

	@Override
	@Schema(description = "propertyType is \"" + PROPERTY_TYPE + "\"")
	@Size(min = 3, max = 100)
	public String getPropertyType() {
		return PROPERTY_TYPE;
	}

	/**
	 * The incoming type text is discarded, so the tag always reads as PROPERTY_TYPE.
	 */
	@Override
	public void setPropertyType(String type) {
		// ignored
	}
}

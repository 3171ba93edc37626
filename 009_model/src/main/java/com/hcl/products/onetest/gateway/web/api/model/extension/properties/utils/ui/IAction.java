package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IPropertyType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Interface for Property that used as action.
 *
 */

@Schema(required = true, oneOf = { ActionExtensionPropertyReference.class, LinkAction.class, ReactRedirectRouteAction.class,
		SelectChildItemAction.class })
@JsonDeserialize(using = IActionDeserializer.class)
public interface IAction extends IPropertyType
{
}

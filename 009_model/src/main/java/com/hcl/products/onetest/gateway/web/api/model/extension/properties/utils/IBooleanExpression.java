/*
 * Marks the three kinds of boolean expression node, so a field of this type is read through
 * IBooleanExpressionDeserializer and documented as one of them.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonDeserialize(using = IBooleanExpressionDeserializer.class)
@Schema(
		oneOf = { LogicalExpression.class, CompareExpression.class, BooleanExpressionPropertyReference.class },
		description = "An Expression which is evaluated to a boolean result",
		required = true
		)

public interface IBooleanExpression extends IPropertyType {

}

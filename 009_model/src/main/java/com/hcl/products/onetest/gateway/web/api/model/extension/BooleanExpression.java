/*
 * Base type for availability conditions; JSON bound to it goes through
 * BooleanExpressionDeserializer, which picks CompareExpression or LogicalExpression from the
 * object's keys.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(required = true, oneOf = { LogicalExpression.class, CompareExpression.class })
@JsonDeserialize(using = BooleanExpressionDeserializer.class)
public class BooleanExpression extends com.hcl.products.onetest.gateway.web.api.model.extension.v1.BooleanExpression {
  // logical or compare expression
}

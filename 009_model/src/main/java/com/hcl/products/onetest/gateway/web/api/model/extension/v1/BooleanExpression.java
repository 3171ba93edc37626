/*
 * Marker base type for availability conditions: Jackson parses it with
 * BooleanExpressionDeserializer, which yields either a LogicalExpression or a CompareExpression.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.hcl.products.onetest.gateway.web.api.model.extension.CompareExpression;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(required = true, oneOf = {LogicalExpression.class, CompareExpression.class})
@JsonDeserialize(using = BooleanExpressionDeserializer.class)
@Deprecated
public class BooleanExpression {

}

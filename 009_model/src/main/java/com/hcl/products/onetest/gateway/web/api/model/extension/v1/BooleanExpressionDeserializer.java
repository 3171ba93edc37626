/*
 * Jackson deserializer that picks the concrete BooleanExpression subtype by looking at which field
 * the JSON object carries, then binds the same tree again as that subtype.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.hcl.products.onetest.gateway.web.api.model.extension.CompareExpression;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

@Deprecated
public class BooleanExpressionDeserializer extends StdDeserializer<BooleanExpression> {

  private static final long serialVersionUID = 1L;

  public BooleanExpressionDeserializer() {
    this(null);
  }

  public BooleanExpressionDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public BooleanExpression deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    // "var" is tested first, so an object with both "var" and "values" becomes a
    // CompareExpression. An object with neither fails with an IOException instead of returning
    // null.
    if (node.get("var") != null) {
      return jp.getCodec().treeToValue(node, CompareExpression.class);
    } else if (node.get("values") != null) {
      // LogicalExpression switches this deserializer off for itself with JsonDeserializer.None, so
      // this second bind does not come back here. Its nested "values" entries still do, one at a
      // time.
      return jp.getCodec().treeToValue(node, LogicalExpression.class);
    }

    throw new IOException("unknown boolean expression");
  }
}

/*
 * Chooses the concrete BooleanExpression subtype from the keys a JSON object carries, then rebinds
 * the same tree to that subtype.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class BooleanExpressionDeserializer extends StdDeserializer<BooleanExpression> {
  private static final long serialVersionUID = 1L;

  /**
   * Jackson needs this no-argument constructor to create the deserializer named in the annotation.
   */
  public BooleanExpressionDeserializer() {
    this(null);
  }

  public BooleanExpressionDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public BooleanExpression deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);

    // 'var' is tested first, so an object holding both 'var' and 'values' becomes a
    // CompareExpression; an object with neither key fails with IOException.
    if (node.get("var") != null) {
      // treeToValue does not loop back here because each subtype replaces the inherited
      // deserializer with JsonDeserializer.None.
      return jp.getCodec().treeToValue(node, CompareExpression.class);
    } else if (node.get("values") != null) {
      return jp.getCodec().treeToValue(node, LogicalExpression.class);
    } else {
      throw new IOException("unknown boolean expression");
    }

  }

}

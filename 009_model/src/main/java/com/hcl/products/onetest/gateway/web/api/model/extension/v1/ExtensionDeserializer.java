/*
 * Jackson deserializer for extension properties. It reads the JSON into a tree and binds it as
 * IFrameExtensionProperties when an "elements" field is present.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

@Deprecated
public class ExtensionDeserializer extends StdDeserializer<AbstractExtensionProperties> {

  private static final long serialVersionUID = 1L;

  public ExtensionDeserializer() {
    this(null);
  }

  public ExtensionDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public AbstractExtensionProperties deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);

    // "elements" is the only marker checked, so any other object fails with an IOException.
    // IFrameExtensionProperties turns this deserializer off for itself, so this bind does not
    // recurse.
    if (node.get("elements") != null) {
      return jp.getCodec().treeToValue(node, IFrameExtensionProperties.class);
    }

    throw new IOException("unknown extension properties");
  }
}

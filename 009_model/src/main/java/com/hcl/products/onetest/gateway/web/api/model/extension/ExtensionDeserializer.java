/*
 * Picks the concrete AbstractExtensionProperties subtype by inspecting the JSON tree, then rebinds
 * that tree to the chosen class.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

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

    // The only test is whether an 'elements' key is present, so even "elements": null selects
    // IFrameExtensionProperties; any object without that key fails with IOException.
    if (node.get("elements") != null) {
      return jp.getCodec().treeToValue(node, IFrameExtensionProperties.class);
    } else {
      throw new IOException("unknown extension properties");
    }

  }

}

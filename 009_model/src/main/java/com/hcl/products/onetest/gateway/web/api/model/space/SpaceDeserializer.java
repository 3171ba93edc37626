/*
 * Reads a Space by binding the JSON tree to SpaceImpl. When the id is the nil UUID, it returns the
 * RootSpace singleton instead, so callers get RootSpace behaviour such as the self parent.
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Objects;

public class SpaceDeserializer extends StdDeserializer<Space> {

    private static final long serialVersionUID = 1L;

    public SpaceDeserializer() {
        this(null);
    }

    public SpaceDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Space deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        Space result = jp.getCodec().treeToValue(node, SpaceImpl.class);

        // Objects.equals keeps a missing id from throwing; such a space stays a SpaceImpl.
        if (Objects.equals(RootSpace.instance().getId(), result.getId())) {
        	return RootSpace.instance();
        }

        return result;
    }
}

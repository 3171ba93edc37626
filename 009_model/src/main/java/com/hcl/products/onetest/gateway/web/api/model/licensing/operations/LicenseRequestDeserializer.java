package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Picks the concrete request class: with a "projectId" field it's a project request, otherwise a system request.
 */
public class LicenseRequestDeserializer extends StdDeserializer<LicenseRequest> {
    /** Serialization version of this class. */
    private static final long serialVersionUID = 1L;

    /** Deserializes the correct concrete class. */
    public LicenseRequestDeserializer() {
        // No type is passed to the parent; the handled type comes from the generic parameter, so
        // this no-argument form is the one Jackson instantiates.
        this(null);
    }

    public LicenseRequestDeserializer(final Class<?> vc) {
        super(vc);
    }

    @Override
    public LicenseRequest deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {

        final JsonNode node = jp.getCodec().readTree(jp);

        // Presence of the key alone decides; "projectId": null still routes here and is rejected
        // by the project request constructor.
        if (node.get("projectId") != null) {
            // ProjectLicenseRequest is annotated with JsonDeserializer.None, which keeps this call
            // from recursing into this deserializer.
            return jp.getCodec().treeToValue(node, ProjectLicenseRequest.class);
        } else {
            return jp.getCodec().treeToValue(node, SystemLicenseRequest.class);
        }
    }
}

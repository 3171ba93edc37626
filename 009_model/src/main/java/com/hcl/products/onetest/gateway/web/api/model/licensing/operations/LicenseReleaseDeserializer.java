package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * When deserializing from JSON, find out which concrete class should be created, based on the JSON received over the
 * wire. If it has a "projectId" field, it's a project release, otherwise it's a system release.
 */
public class LicenseReleaseDeserializer extends StdDeserializer<LicenseRelease> {
    /** Serialization version of this class. */
    private static final long serialVersionUID = 1L;

    /** Deserializes the correct concrete class. */
    public LicenseReleaseDeserializer() {
        // No type is passed to the parent; the handled type comes from the generic parameter, so
        // this no-argument form is the one Jackson instantiates.
        this(null);
    }

    public LicenseReleaseDeserializer(final Class<?> vc) {
        super(vc);
    }

    @Override
    public LicenseRelease deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {

        final JsonNode node = jp.getCodec().readTree(jp);

        // Presence of the key alone decides; "projectId": null still selects the project release,
        // whose own constructor then validates it.
        if (node.get("projectId") != null) {
            // The concrete classes must opt out of this deserializer, otherwise treeToValue would
            // call back here and recurse.
            return jp.getCodec().treeToValue(node, ProjectLicenseRelease.class);
        } else {
            return jp.getCodec().treeToValue(node, SystemLicenseRelease.class);
        }
    }
}

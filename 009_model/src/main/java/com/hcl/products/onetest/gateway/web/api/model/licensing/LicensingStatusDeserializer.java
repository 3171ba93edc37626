package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * When deserializing from JSON, find out which concrete class should be created, based on the JSON
 * received over the wire. If it has a field for active features, it's a project response,
 * otherwise it's a system wide response.
 */
public class LicensingStatusDeserializer extends StdDeserializer<LicensingStatus> {
    /** Serialization version of this class. */
    private static final long serialVersionUID = 1L;

    /** Deserializes the correct concrete class. */
    public LicensingStatusDeserializer() {
        // No type is passed to the parent; the handled type comes from the generic parameter, so
        // this no-argument form is the one Jackson instantiates.
        this(null);
    }

    public LicensingStatusDeserializer(final Class<?> vc) {
        super(vc);
    }

    @Override
    public LicensingStatus deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {

        final JsonNode node = jp.getCodec().readTree(jp);

        // Only presence of the key decides; an explicit "activeFeatures": null still yields a
        // non-null node and selects the project class.
        if (node.get("activeFeatures") != null) {
            // The target class is annotated with JsonDeserializer.None, so this call does not loop
            // back into this deserializer.
            return jp.getCodec().treeToValue(node, ProjectLicensingStatus.class);
        } else {
            return jp.getCodec().treeToValue(node, SystemLicensingStatus.class);
        }
    }
}

package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Deserializes dataset creation JSON either as TAM fields or as data
 * fabrication fields, depending on whether a repository ID is present.
 */
public class DatasetCreationDeserializer extends StdDeserializer<DatasetCreationFields> {

    private static final long serialVersionUID = 1L;

    public DatasetCreationDeserializer() {
        this(null);
    }

    public DatasetCreationDeserializer(Class<?> vc) {

        super(vc);
    }

    /**
     * Reads the whole object into a tree first, so the payload can be inspected before choosing
     * the target type.
     */
    @Override
    public DatasetCreationFields deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException
    {
        JsonNode node = jp.getCodec().readTree(jp);
        // A repository ID marks TAM fields; anything else is treated as data fabrication.
        if (node.get("repositoryId") != null) {
            // A JSON null value for repositoryId still produces a non-null node, which selects
            // this branch and then fails in build().
            return jp.getCodec().treeToValue(node, DatasetCreationFieldsTAM.class);
        }
        return jp.getCodec().treeToValue(node, DatasetCreationFieldsDataFabrication.class);
    }

}

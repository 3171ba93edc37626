/*
 * Pairs a database connection name with the statement that defines a dataset. Jackson builds it
 * through the annotated constructor from the connection and statement fields, and the getters
 * write the same keys back; neither value changes after construction.
 */
package com.hcl.products.onetest.datasets.model.databases.yaml;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.errors.FieldNotProvided;

import io.swagger.v3.oas.annotations.media.Schema;

public class LinkedDataset {

    private final String connectionName;
    private final String statement;

    @JsonCreator
    public LinkedDataset(@JsonProperty("connection") String inConnectionName, @JsonProperty("statement") String inStatement) {
        // The null checks run before any assignment, so no half-filled object is built. A missing
        // connection is reported under the name connectionName, and empty strings pass both
        // checks.
        if (inConnectionName == null) throw new FieldNotProvided("connectionName");
        if (inStatement == null) throw new FieldNotProvided("statement");

        connectionName = inConnectionName;
        statement = inStatement;
    }

    @JsonProperty("connection")
    @Schema(description = "The name of the database connection")
    public String getConnectionName() {
        return connectionName;
    }

    @JsonProperty("statement")
    @Schema(description = "The statement/query representing the dataset")
    public String getStatement() {
        return statement;
    }
}

/*
 * Immutable value pairing a database connection name with a statement, read and written by Jackson
 * under the keys "connection" and "statement", with Swagger schema descriptions on the getters.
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
    public LinkedDataset(@JsonProperty("connection") final String connectionName, @JsonProperty("statement") final String statement) {
        // Connection is checked first, so when both keys are missing the error names "connection";
        // empty strings pass both checks.
        if (connectionName == null) throw new FieldNotProvided("connection");
        if (statement == null) throw new FieldNotProvided("statement");
        this.connectionName = connectionName;
        this.statement = statement;
    }

    @Schema(description = "The name of the database connection")
    @JsonProperty("connection")
    public String getConnectionName() {
        return connectionName;
    }

    @Schema(description = "The statement/query representing the dataset")
    @JsonProperty("statement")
    public String getStatement() {
        return statement;
    }
}

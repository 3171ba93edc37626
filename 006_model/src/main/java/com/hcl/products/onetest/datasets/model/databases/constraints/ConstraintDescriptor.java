/*
 * Immutable JSON model pairing a constraint's name with its type-specific details; Jackson builds
 * it through the annotated constructor and writes it back through the two getters, so the property
 * names on both sides must stay the same.
 */
package com.hcl.products.onetest.datasets.model.databases.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public final class ConstraintDescriptor {
    private final String name;
    private final ConstraintDetails details;

    @JsonCreator
    public ConstraintDescriptor(@JsonProperty("name") String name,
                                @JsonProperty("details") ConstraintDetails details) {
        this.name = name;
        this.details = details;
    }

    @JsonProperty("name")
    @Schema(description = "The name of the constraint")
    public String getName() {
        return name;
    }

    @JsonProperty("details")
    @Schema(description = "Fields unique to the type of constraint")
    public ConstraintDetails getDetails() {
        return details;
    }
}
